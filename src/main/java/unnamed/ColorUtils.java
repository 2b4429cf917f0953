package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import kotlin.math.MathKt;

/**
 * Rounding and colour-filter helpers.
 */
public final class ColorUtils {
    /** Rounds half up to the nearest int; NaN throws. */
    public static int roundToInt(double value) {
        return MathKt.roundToInt(value);
    }

    /** A filter that tints with the colour, keeping the drawable's alpha (SRC_ATOP). */
    public static ColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
