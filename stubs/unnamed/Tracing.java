// Stand-in for the tracing the Expo modules core wraps definition building in: platform trace
// sections.
package unnamed;

import android.os.Trace;

public final class Tracing {
    public static void beginSection(String name) {
        // Section names are limited to 127 characters.
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
