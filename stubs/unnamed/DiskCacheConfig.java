// Stand-in for a disk cache configuration: names, sizes, store and callbacks.
package unnamed;

import java.io.File;

public final class DiskCacheConfig {
    public String name;
    public int version;
    public File directory;
    public Object logger;
    public Object store;
    public Object listener;
    public long maxSize;
    public long minSize;
    public long timeout;
}
