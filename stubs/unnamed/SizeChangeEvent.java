// Stand-in for a React Native library's view size event: the smaller and larger side.
package unnamed;

import com.facebook.react.uimanager.events.Event;

public final class SizeChangeEvent extends Event {
    public final int minSize;
    public final int maxSize;

    public SizeChangeEvent(int surfaceId, int viewTag, int minSize, int maxSize) {
        super(surfaceId, viewTag);
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    @Override
    public String getEventName() {
        return "topSizeChange";
    }
}
