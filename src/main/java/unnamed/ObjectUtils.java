package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Null-safe equality and the steps of a generated hashCode.
 */
public final class ObjectUtils {
    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    /** (acc + hash of value) * multiplier. */
    public static int hashStep(int value, int acc, int multiplier) {
        return (Integer.hashCode(value) + acc) * multiplier;
    }

    public static int hashStep(int acc, int multiplier, boolean value) {
        return (Boolean.hashCode(value) + acc) * multiplier;
    }
}
