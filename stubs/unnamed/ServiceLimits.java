// Stand-in for a disk cache's size limits.
package unnamed;

public final class ServiceLimits {
    public final long maxSize;
    public final long minSize;
    public final long timeout;

    public ServiceLimits(long maxSize, long minSize, long timeout) {
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.timeout = timeout;
    }
}
