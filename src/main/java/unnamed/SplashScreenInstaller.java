package unnamed;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * The splash screen below SDK 31: a view filled with the theme's window background over the whole
 * window, kept until the keep-on-screen condition turns false at a frame.
 */
public class SplashScreenInstaller {
    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    public final Activity activity;
    public View splashView;

    public SplashScreenInstaller(Activity activity) {
        this.activity = activity;
    }

    /** The theme attribute the splash takes its background from. */
    protected int backgroundAttribute() {
        return android.R.attr.windowBackground;
    }

    public void install() {
        View view = new View(activity);
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(backgroundAttribute(), value, true)) {
            if (value.resourceId != 0) {
                view.setBackgroundResource(value.resourceId);
            } else {
                view.setBackgroundColor(value.data);
            }
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView = view;
    }

    /**
     * Frames are held back while the condition holds; at the first frame after it turns false the
     * splash view is removed and drawing goes on.
     */
    public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                View view = splashView;
                if (view != null && view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                splashView = null;
                return true;
            }
        });
    }
}
