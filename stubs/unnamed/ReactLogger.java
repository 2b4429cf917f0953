// Stand-in for React Native's logger.
package unnamed;

import android.util.Log;

public final class ReactLogger {
    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String message) {
        warn("ReactNative", message);
    }
}
