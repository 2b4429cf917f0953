package unnamed;

/**
 * Failed checks, thrown as kotlin-stdlib's error() and require() throw them.
 */
public final class Preconditions {
    /** Hands a checked start-up failure on as unchecked: throws RuntimeException wrapping it. */
    public static void rethrowUnchecked(Throwable error) {
        throw new RuntimeException(error);
    }

    /** Throws IllegalStateException with the message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** Throws UnsupportedOperationException. */
    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
