// Stand-in for a disk cache's storage settings; nothing here reads them back.
package unnamed;

import java.io.File;

public final class DiskCacheSettings {
    public DiskCacheSettings(String name, int version, File directory, Object logger) {
    }
}
