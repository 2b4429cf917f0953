// Stand-in for a disk cache built from its settings, store, limits, callbacks and executor; nothing
// here reads its parts back.
package unnamed;

import java.util.concurrent.ExecutorService;

public final class DiskCache {
    public DiskCache(DiskCacheSettings settings, Object store, DiskCacheLimits limits, Object listener, Object logger, ExecutorService executor) {
    }
}
