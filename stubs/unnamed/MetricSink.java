// Stand-in for a library source of display metrics.
package unnamed;

import android.app.Activity;

public interface MetricSink {
    float getDensity(Activity activity);
}
