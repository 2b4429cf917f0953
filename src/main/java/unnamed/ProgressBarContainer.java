/*
 * Hosts one ProgressBar inside a frame and applies stored settings to it. The setters only record
 * animating, color, indeterminate and progress. setStyle builds a new bar for the chosen style and
 * replaces any existing child. update then copies the stored settings onto the bar, so it must run
 * after setStyle and after any setter whose change should appear.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.react.views.progressbar.ReactProgressBarViewManager;
import com.dalnodor.tap.R;

public final class ProgressBarContainer extends FrameLayout {
    public boolean animating;
    public Integer color;
    public boolean indeterminate;
    public ProgressBar mProgressBar;
    public double progress;

    public ProgressBarContainer(Context context) {
        super(context);
    }

    /**
     * Tints whichever drawable matches the bar's current mode, which is why update calls it after
     * setIndeterminate; a null color clears any earlier tint.
     */
    private final void setColor(ProgressBar bar) {
        Drawable drawable;
        if (bar.isIndeterminate()) {
            drawable = bar.getIndeterminateDrawable();
        } else {
            drawable = bar.getProgressDrawable();
        }
        if (drawable == null) {
            return;
        }
        Integer color = this.color;
        if (color != null) {
            drawable.setColorFilter(color.intValue(), PorterDuff.Mode.SRC_IN);
        } else {
            drawable.clearColorFilter();
        }
    }

    public final void update() {
        ProgressBar progressBar = this.mProgressBar;
        if (progressBar != null) {
            progressBar.setIndeterminate(this.indeterminate);
            setColor(progressBar);
            // progress is a fraction scaled to the 0 to 1000 range set in setStyle; for example
            // 0.25 becomes 250.
            progressBar.setProgress((int) (this.progress * 1000));
            // A stopped bar is INVISIBLE, so it still keeps its layout space.
            progressBar.setVisibility(this.animating ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        // Without setStyle there is no bar, so the settings stay stored and only a warning is
        // logged.
        ReactLogger.warn("setStyle() not called");
    }

    public final boolean getAnimating$ReactAndroid() {
        return this.animating;
    }

    public final Integer getColor$ReactAndroid() {
        return this.color;
    }

    public final boolean getIndeterminate$ReactAndroid() {
        return this.indeterminate;
    }

    public final double getProgress$ReactAndroid() {
        return this.progress;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        accessibilityNodeInfo.getClass();
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // A test id stored as a view tag is exposed as the accessibility view id.
        String testId = (String) getTag(R.id.react_test_id);
        if (testId != null) {
            accessibilityNodeInfo.setViewIdResourceName(testId);
        }
    }

    public final void setAnimating$ReactAndroid(boolean animating) {
        this.animating = animating;
    }

    public final void setColor$ReactAndroid(Integer color) {
        this.color = color;
    }

    public final void setIndeterminate$ReactAndroid(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public final void setProgress$ReactAndroid(double progress) {
        this.progress = progress;
    }

    public final void setStyle$ReactAndroid(String style) {
        ReactProgressBarViewManager.Companion.getClass();
        int styleAttr = StyleResolver.resolve(style);
        Context context = getContext();
        ProgressBar progressBar;
        // Bar construction is done while holding a lock shared through the view manager.
        synchronized (ReactProgressBarViewManager.progressBarCtorLock) {
            progressBar = new ProgressBar(context, null, styleAttr);
        }
        // A maximum of 1000 matches the scaling applied in update.
        progressBar.setMax(1000);
        this.mProgressBar = progressBar;
        // The old bar is removed, so only the new one fills the frame.
        removeAllViews();
        addView(this.mProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
