// Stand-in for React Native's focus event of a view.
package unnamed;

import com.facebook.react.uimanager.events.Event;

public final class FocusEvent extends Event {
    public FocusEvent(int surfaceId, int viewTag, int category) {
        super(surfaceId, viewTag);
    }

    @Override
    public String getEventName() {
        return "topFocus";
    }
}
