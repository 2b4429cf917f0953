// Stand-in for React Native's UI manager helpers: a view's React context, its surface id and the
// event dispatcher of a React context.
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcherImpl;

import java.util.Map;
import java.util.WeakHashMap;

public final class ReactUtils {
    private static final Map<ReactContext, EventDispatcherImpl> dispatchers = new WeakHashMap<>();

    /** The surface of a themed context; -1 for any other context. */
    public static int getSurfaceId(Context context) {
        return context instanceof ThemedContext ? ((ThemedContext) context).surfaceId : -1;
    }

    /** The React context the view runs in, through context wrappers; null outside React. */
    public static ReactContext getReactContext(View view) {
        Context context = view.getContext();
        while (!(context instanceof ReactContext) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof ReactContext ? (ReactContext) context : null;
    }

    /** One dispatcher per app React context, shared by its themed contexts; null for no context. */
    public static synchronized EventDispatcherImpl getEventDispatcher(ReactContext context) {
        while (context instanceof ThemedContext) {
            context = ((ThemedContext) context).reactContext;
        }
        if (context == null) {
            return null;
        }
        return dispatchers.computeIfAbsent(context, c -> new EventDispatcherImpl());
    }
}
