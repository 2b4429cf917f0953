package unnamed;

import java.io.Closeable;

/**
 * Closing at the end of a use block, as kotlin-stdlib's use { } does.
 */
public final class CloseUtil {
    /** Closes; a close error is added to cause as suppressed, or thrown when there is no cause. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                CloseUtil.<RuntimeException>rethrow(t);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    /** Throws t unchanged, checked or not, as Kotlin code may. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
