package unnamed;

/**
 * The feature-flag provider of the stable release level, handed to React Native at start-up.
 */
public final class StableFeatureFlags {
    /** kind is the decompiled constructor's code; only 0 is used. */
    public StableFeatureFlags(int kind) {
    }
}
