// Stand-in for the Expo modules core's Queue: where an async function body runs.
package expo.modules.kotlin.functions;

public enum Queue {
    /** The Android main looper. */
    MAIN,
    /** The host's background thread for async functions. */
    DEFAULT
}
