// Stand-in for React Native's blur event of a view.
package unnamed;

import com.facebook.react.uimanager.events.Event;

public final class BlurEvent extends Event {
    public BlurEvent(int surfaceId, int viewTag) {
        super(surfaceId, viewTag);
    }

    @Override
    public String getEventName() {
        return "topBlur";
    }
}
