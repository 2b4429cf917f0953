package unnamed;

/**
 * The feature-flag provider of the preview release levels: kind 0 for EXPERIMENTAL, 1 for CANARY.
 */
public final class PreviewFeatureFlags {
    public PreviewFeatureFlags(int kind) {
    }
}
