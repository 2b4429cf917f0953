package unnamed;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

/**
 * Single-pair maps and hash-map sizing, as kotlin-stdlib does them.
 */
public final class PairUtils {
    /** Capacity for a hash map to hold expectedSize entries without rehashing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        return expectedSize < 1073741824 ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    public static Map mapOf(Pair pair) {
        return Collections.singletonMap(pair.getFirst(), pair.getSecond());
    }
}
