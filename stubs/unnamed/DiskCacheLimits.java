// Stand-in for a disk cache's size limits; nothing here reads them back.
package unnamed;

public final class DiskCacheLimits {
    public DiskCacheLimits(long maxSize, long minSize, long timeout) {
    }
}
