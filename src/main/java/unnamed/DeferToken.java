/*
 * Small value type wrapping an int, with two shared sentinels: PENDING (-1) and CANCELLED (-2).
 * Equality depends only on value, so new DeferToken(-1) equals PENDING.
 */
package unnamed;

public final class DeferToken {
    public static final DeferToken PENDING;
    public static final DeferToken CANCELLED;
    public final int value;


    static {
        PENDING = new DeferToken(-1);
        CANCELLED = new DeferToken(-2);
    }

    public DeferToken(final int value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof DeferToken && this.value == ((DeferToken)o).value);
    }

    @Override
    public int hashCode() {
        final Integer boxed = this.value;
        final Boolean defer = Boolean.FALSE;
        // The hash mixes the value with a constant false flag. For example, value 5 gives
        // (5+31)*31 + 1237 = 2353.
        return ((boxed.hashCode() + 31) * 31) + defer.hashCode();
    }

    @Override
    public String toString() {
        // The flag always prints as false, for example "-1 defer:false".
        return String.format(null, "%d defer:%b", new Object[] { this.value, Boolean.FALSE });
    }
}
