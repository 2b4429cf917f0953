package unnamed;

/**
 * One named stage of an exchange: System.nanoTime at begin, and at end once it is closed (null
 * while open).
 */
public final class StageTiming {
    public final String name;
    public final long startNanos;
    public Long endNanos;

    public StageTiming(String name, long startNanos) {
        this.name = name;
        this.startNanos = startNanos;
    }
}
