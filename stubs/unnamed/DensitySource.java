// Stand-in for a library source of display metrics.
package unnamed;

import android.app.Activity;

public interface DensitySource {
    float getDensity(Activity activity);
}
