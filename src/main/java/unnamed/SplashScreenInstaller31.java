package unnamed;

import android.app.Activity;

/**
 * The splash screen from SDK 31: the same hold, with the theme's splash-screen background.
 */
public class SplashScreenInstaller31 extends SplashScreenInstaller {
    public SplashScreenInstaller31(Activity activity) {
        super(activity);
    }

    @Override
    protected int backgroundAttribute() {
        return android.R.attr.windowSplashScreenBackground;
    }
}
