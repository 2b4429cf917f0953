package unnamed;

import kotlin.text.StringsKt;

/**
 * Char-sequence helpers, handing on to kotlin-stdlib.
 */
public final class StringUtil {
    public static boolean contains(CharSequence s, CharSequence other) {
        return StringsKt.contains(s, other, false);
    }

    public static CharSequence trim(CharSequence s) {
        return StringsKt.trim(s);
    }

    /** The part after the last delimiter, or the whole string when there is none. */
    public static String substringAfterLast(String s, char delimiter) {
        return StringsKt.substringAfterLast(s, delimiter, s);
    }

    public static boolean isNullOrBlank(CharSequence s) {
        return s == null || StringsKt.isBlank(s);
    }

    public static StringBuilder append(StringBuilder sb, int a, String s1, int b, String s2) {
        return sb.append(a).append(s1).append(b).append(s2);
    }
}
