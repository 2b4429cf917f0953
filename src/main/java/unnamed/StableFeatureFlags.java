package unnamed;

/**
 * The feature-flag provider of the stable release level, handed to React Native at start-up.
 */
public final class StableFeatureFlags {
    /** The decompiled constructor's kind code; only 0 is used. */
    public final int kind;

    public StableFeatureFlags(int kind) {
        this.kind = kind;
    }
}
