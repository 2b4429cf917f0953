package unnamed;

/**
 * The feature-flag provider of the stable release level, handed to React Native at start-up.
 */
public final class StableFeatureFlags {
    /** kind selects nothing; only 0 is passed. */
    public StableFeatureFlags(int kind) {
    }
}
