package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Holds back the content's frames while the splash screen is kept; at the first frame after that
 * it removes itself and lets drawing go on.
 */
public final class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View content;

    public ContentPreDrawListener(View content) {
        this.content = content;
    }

    @Override
    public boolean onPreDraw() {
        if (SplashScreenState.keepOnScreen) {
            return false;
        }
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
