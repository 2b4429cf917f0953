package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Map helpers, handing on to kotlin-stdlib; maps keep the order of the pairs.
 */
public final class MapUtils {
    public static Map mapOf(Pair... pairs) {
        return MapsKt.mapOf(pairs);
    }

    /** A new map with the entries of both; entries of second replace those of first. */
    public static Map plus(Map first, Map second) {
        return MapsKt.plus(first, second);
    }

    public static void putAll(Map map, Pair[] pairs) {
        MapsKt.putAll(map, pairs);
    }
}
