package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * Iterable helpers, handing on to kotlin-stdlib.
 */
public final class CollectionUtil {
    /** The collection's size, or 10 for an iterable of unknown size. */
    public static int collectionSizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    public static Set toLinkedSet(Iterable iterable) {
        return CollectionsKt.toCollection(iterable, new java.util.LinkedHashSet());
    }

    public static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static Object firstOrNull(Iterable iterable) {
        return CollectionsKt.firstOrNull(iterable);
    }

    public static Object firstOrNull(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static boolean contains(Iterable iterable, Object element) {
        return CollectionsKt.contains(iterable, element);
    }
}
