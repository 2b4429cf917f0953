package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.react.views.progressbar.ReactProgressBarViewManager;
import com.dalnodor.tap.R;

/**
 * Setters only store values. They reach the bar when update() runs, and only after setStyle has
 * created the bar.
 */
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
     * Picks the drawable for the bar's current mode, so the mode must be set first.
     */
    private final void setColor(ProgressBar bar) {
        Drawable indeterminateDrawable;
        if (bar.isIndeterminate()) {
            indeterminateDrawable = bar.getIndeterminateDrawable();
        } else {
            indeterminateDrawable = bar.getProgressDrawable();
        }
        // A style may have no drawable for this mode, and then there is nothing to tint.
        if (indeterminateDrawable == null) {
            return;
        }
        Integer num = this.color;
        if (num != null) {
            indeterminateDrawable.setColorFilter(num.intValue(), PorterDuff.Mode.SRC_IN);
        } else {
            // A null color removes any earlier tint, so the bar returns to its style's look.
            indeterminateDrawable.clearColorFilter();
        }
    }

    public final void update() {
        ProgressBar progressBar = this.mProgressBar;
        if (progressBar != null) {
            // This must come before setColor so the tint goes on the drawable for the new mode.
            progressBar.setIndeterminate(this.indeterminate);
            setColor(progressBar);
            // progress is a fraction scaled to the max of 1000 set in setStyle. For example, 0.42
            // becomes 420. ProgressBar clamps values outside 0 to max.
            progressBar.setProgress((int) (this.progress * ((double) 1000)));
            // 0 is VISIBLE and 4 is INVISIBLE, so a stopped bar still keeps its layout space.
            progressBar.setVisibility(this.animating ? 0 : 4);
            return;
        }
        // Before setStyle there is no bar. Stored values apply on a later update() after it.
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
        // Exposes the test id tag as the view id for accessibility tooling.
        String str = (String) getTag(R.id.react_test_id);
        if (str != null) {
            accessibilityNodeInfo.setViewIdResourceName(str);
        }
    }

    public final void setAnimating$ReactAndroid(boolean z) {
        this.animating = z;
    }

    public final void setColor$ReactAndroid(Integer num) {
        this.color = num;
    }

    public final void setIndeterminate$ReactAndroid(boolean z) {
        this.indeterminate = z;
    }

    public final void setProgress$ReactAndroid(double d) {
        this.progress = d;
    }

    public final void setStyle$ReactAndroid(String str) {
        ReactProgressBarViewManager.Companion.getClass();
        int resolve = StyleResolver.resolve(str);
        Context context = getContext();
        ProgressBar progressBar2;
        // Construction is serialized on the view manager's shared lock.
        synchronized (ReactProgressBarViewManager.progressBarCtorLock) {
            progressBar2 = new ProgressBar(context, null, resolve);
        }
        // Must match the 1000 scale used in update().
        progressBar2.setMax(1000);
        this.mProgressBar = progressBar2;
        // Replaces any earlier bar. The new one shows default state until update() runs again.
        removeAllViews();
        addView(this.mProgressBar, new ViewGroup.LayoutParams(-1, -1));
    }
}
