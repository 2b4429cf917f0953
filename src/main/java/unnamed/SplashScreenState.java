package unnamed;

import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;

/**
 * Whether the splash screen is kept on screen: true from start-up until React Native logs that
 * the first content appeared.
 */
public final class SplashScreenState {
    public static volatile boolean keepOnScreen = true;

    public static final ReactMarker.MarkerListener markerListener = (name, tag, instanceKey) -> {
        if (name == ReactMarkerConstants.CONTENT_APPEARED) {
            keepOnScreen = false;
        }
    };
}
