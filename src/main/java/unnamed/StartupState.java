package unnamed;

import java.util.List;

/**
 * What MainApplication sets up at start-up.
 */
public final class StartupState {
    /** The React Native release level, set by MainApplication at start-up. */
    public static AppReleaseLevel releaseLevel = AppReleaseLevel.STABLE;

    /** The application lifecycle listeners of every package, built once by MainApplication. */
    public static List<Object> lifecycleListeners;
}
