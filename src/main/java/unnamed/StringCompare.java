package unnamed;

import kotlin.text.StringsKt;

/**
 * String prefix, suffix and equality checks, handing on to kotlin-stdlib.
 */
public final class StringCompare {
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(s, suffix, ignoreCase);
    }

    /** Equal ignoring case; two nulls match. */
    public static boolean matches(String a, String b) {
        return StringsKt.equals(a, b, true);
    }
}
