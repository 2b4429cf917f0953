// Stand-in for kotlin-stdlib's string concatenation helpers.
package unnamed;

public final class Strings {
    public static String join(String first, String second) {
        return first + second;
    }

    public static StringBuilder concatBuilder(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
