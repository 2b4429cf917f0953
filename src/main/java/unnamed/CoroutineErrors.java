package unnamed;

/**
 * The splash screen's keep-on-screen condition (SplashScreenState.keepOnScreen), and the throws of
 * unsupported and illegal-argument failures.
 */
public final class CoroutineErrors implements SplashScreenInstaller.KeepOnScreenCondition {
    @Override
    public boolean shouldKeepOnScreen() {
        return SplashScreenState.keepOnScreen;
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
