/*
 * Gives fling code access to a host's animator and an absolute scroll-to-position call.
 */
package unnamed;

import android.animation.ValueAnimator;

public interface FlingHost {

    ValueAnimator getFlingAnimator();
    void scrollTo(int x, int y);
}
