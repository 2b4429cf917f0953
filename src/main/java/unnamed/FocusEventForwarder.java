/*
 * Focus listener that first forwards each change to an optional delegate and then reports it to
 * React as a FocusEvent on gaining focus or a BlurEvent on losing it, for the view's id.
 */
package unnamed;

import android.view.View;

import com.facebook.react.uimanager.events.EventDispatcher;

public final class FocusEventForwarder implements View.OnFocusChangeListener {


    /**
     * May be null, in which case only the React events are sent.
     */
    public View.OnFocusChangeListener delegate;

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        final View.OnFocusChangeListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onFocusChange(view, hasFocus);
        }
        final int surfaceId = ReactUtils.getSurfaceId(view.getContext());
        // Events go out only when the view belongs to a surface (id not -1) and its context is a
        // ThemedContext, because the dispatcher is looked up from that context.
        if (surfaceId != -1 && view.getContext() instanceof ThemedContext) {
            final EventDispatcher dispatcher = ReactUtils.getEventDispatcher((ThemedContext) view.getContext());
            if (hasFocus) {
                dispatcher.dispatchEvent(new FocusEvent(surfaceId, view.getId(), 2));
            }
            else {
                dispatcher.dispatchEvent(new BlurEvent(surfaceId, view.getId()));
            }
        }
    }
}
