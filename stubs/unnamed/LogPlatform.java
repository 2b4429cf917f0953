// Stand-in for an HTTP client's platform logger, writing to the Android log.
package unnamed;

import android.util.Log;

public final class LogPlatform {
    /** level is an android.util.Log priority. */
    public static void log(String message, int level, Throwable thrown) {
        Log.println(level, "HttpClient", thrown == null ? message : message + "\n" + Log.getStackTraceString(thrown));
    }
}
