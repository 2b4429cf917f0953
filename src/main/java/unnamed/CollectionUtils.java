package unnamed;

import java.util.Collection;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

/**
 * Array and collection helpers, handing on to kotlin-stdlib.
 */
public final class CollectionUtils {
    /** Adds every element of elements to destination; true when destination changed. */
    public static <T> boolean addAll(Collection<? super T> destination, Iterable<? extends T> elements) {
        return CollectionsKt.addAll(destination, elements);
    }

    /**
     * Joins the elements; a set bit in mask takes the default for that argument (1 separator
     * ", ", 2 prefix "", 4 postfix "", 0x20 transform none).
     */
    public static String joinToString(Object[] array, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1 transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 0x20) != 0 ? null : transform);
    }

    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    public static byte[] copyInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    public static <T> Set<T> setOf(T[] elements) {
        return SetsKt.setOf(elements);
    }
}
