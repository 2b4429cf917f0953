package unnamed;

/**
 * The splash screen's keep-on-screen condition: SplashScreenState.keepOnScreen.
 */
public final class SplashKeepCondition implements SplashScreenInstaller.KeepOnScreenCondition {
    @Override
    public boolean shouldKeepOnScreen() {
        return SplashScreenState.keepOnScreen;
    }
}
