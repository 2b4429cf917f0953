// Stand-in for an HTTP client's string scanning helpers and host canonicalisation.
package unnamed;

import java.net.IDN;
import java.util.Locale;

public final class HttpUtil {
    /** The first index in [start, end) holding one of the delimiters, or end. */
    public static int delimiterOffset(int start, int end, String s, String delimiters) {
        for (int i = start; i < end; i++) {
            if (delimiters.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return end;
    }

    public static int charOffset(String s, char c, int start, int end) {
        return delimiterOffset(start, end, s, String.valueOf(c));
    }

    public static int skipLeadingWhitespace(int start, int end, String s) {
        while (start < end && "\t\n\f\r ".indexOf(s.charAt(start)) >= 0) {
            start++;
        }
        return start;
    }

    public static int skipTrailingWhitespace(int start, int end, String s) {
        while (end > start && "\t\n\f\r ".indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return end;
    }

    /** The lower-case ASCII form of a host name, or null when it is not a valid one. */
    public static String toCanonicalHost(String host) {
        try {
            String ascii = IDN.toASCII(host).toLowerCase(Locale.US);
            return ascii.matches("[a-z0-9_-]+(\\.[a-z0-9_-]+)*") ? ascii : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
