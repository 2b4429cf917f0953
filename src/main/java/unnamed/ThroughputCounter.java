/*
 * Totals bytes and nanoseconds under the object's lock. Calls made while disabled are dropped, not
 * buffered for later.
 */
package unnamed;

public final class ThroughputCounter {
    public boolean enabled;
    public long totalBytes;
    public long totalNanos;

    public final synchronized long getTotalBytes() {
        return this.totalBytes;
    }

    public final synchronized void add(long bytes, long nanos) {
        if (this.enabled) {
            this.totalBytes += bytes;
            this.totalNanos += nanos;
        }
    }
}
