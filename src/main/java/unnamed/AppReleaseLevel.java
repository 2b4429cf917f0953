package unnamed;

/**
 * The React Native release level the app runs at; MainApplication picks the feature-flag provider
 * by its position.
 */
public enum AppReleaseLevel {
    STABLE,
    EXPERIMENTAL,
    CANARY
}
