// Stand-in for React Native's themed context of one surface, over the app's React context.
package unnamed;

import com.facebook.react.bridge.ReactContext;

public final class ThemedContext extends ReactContext {
    public final ReactContext reactContext;
    public final int surfaceId;

    public ThemedContext(ReactContext reactContext, int surfaceId) {
        super(reactContext);
        this.reactContext = reactContext;
        this.surfaceId = surfaceId;
    }
}
