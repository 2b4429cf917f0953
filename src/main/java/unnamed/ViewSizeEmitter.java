/*
 * Reports a host view's size to the React event system as a pair that ignores orientation: the
 * smaller side and the larger side. The constructor resolves the event dispatcher and surface id
 * from the view's React context. updateSize compares each new pair with the last one stored and
 * dispatches a SizeChangeEvent only when it differs. minSize and maxSize start at 0, so the first
 * call with a nonzero size always emits an event.
 */
package unnamed;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public final class ViewSizeEmitter implements ViewCallback, LayoutCallback, SizeCallback {
    public final HostView view;

    public final int surfaceId;
    public int minSize;
    public int maxSize;
    public final EventDispatcher dispatcher;

    public ViewSizeEmitter(HostView view, int variant) {
        // All three variant branches perform the same setup, so variant does not change the
        // resulting state.
        switch (variant) {
            case 1:
                this.view = view;

                ReactContext context = ReactUtils.getReactContext(view);
                this.dispatcher = ReactUtils.getEventDispatcher(context);
                this.surfaceId = ReactUtils.getSurfaceId(context);
                break;
            case 2:
                this.view = view;

                ReactContext context2 = ReactUtils.getReactContext(view);
                this.dispatcher = ReactUtils.getEventDispatcher(context2);
                this.surfaceId = ReactUtils.getSurfaceId(context2);
                break;
            default:
                this.view = view;

                ReactContext ctx = ReactUtils.getReactContext(view);
                this.dispatcher = ReactUtils.getEventDispatcher(ctx);
                this.surfaceId = ReactUtils.getSurfaceId(ctx);
                break;
        }
    }

    // Emits an event only when the smaller or larger of the two values changes.
    public void updateSize(int width, int height) {
        // Example: 1080x1920 and 1920x1080 both give min 1080 and max 1920, so rotating the view
        // emits nothing.
        int newMinSize = Math.min(width, height);
        int newMaxSize = Math.max(width, height);

        if (this.minSize != newMinSize || this.maxSize != newMaxSize) {
            EventDispatcher dispatcher = this.dispatcher;
            // With no dispatcher the event is skipped, but the new sizes are still stored, so
            // repeating the same size later will not emit either.
            if (dispatcher != null) {
                dispatcher.dispatchEvent(new SizeChangeEvent(this.surfaceId, this.view.getId(), newMinSize, newMaxSize));
            }

            this.minSize = newMinSize;
            this.maxSize = newMaxSize;
        }
    }
}
