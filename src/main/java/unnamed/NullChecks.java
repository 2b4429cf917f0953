package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null checks of Kotlin-compiled code, handing on to kotlin-stdlib.
 */
public final class NullChecks {
    /** The React Native release level, set by MainApplication at start-up. */
    public static AppReleaseLevel releaseLevel = AppReleaseLevel.STABLE;

    /** The application lifecycle listeners of every package, built once by MainApplication. */
    public static List<Object> lifecycleListeners;

    /** Returns value; null throws NullPointerException. */
    public static Object check(Object value) {
        Intrinsics.checkNotNull(value);
        return value;
    }

    /** Throws UninitializedPropertyAccessException for a lateinit property read before it was set. */
    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
