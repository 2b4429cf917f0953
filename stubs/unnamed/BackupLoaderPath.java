// Stand-in for SoLoader's backup source, an unpacking source kept as a fallback.
package unnamed;

import java.io.File;

public final class BackupLoaderPath extends UnpackingLoaderPath {
    public BackupLoaderPath(String name, File packedDirectory, File soDirectory) {
        super(name, packedDirectory, soDirectory);
    }
}
