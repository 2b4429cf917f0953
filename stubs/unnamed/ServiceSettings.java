// Stand-in for a disk cache's storage settings.
package unnamed;

import java.io.File;

public final class ServiceSettings {
    public final String name;
    public final int version;
    public final File directory;
    public final Object logger;

    public ServiceSettings(String name, int version, File directory, Object logger) {
        this.name = name;
        this.version = version;
        this.directory = directory;
        this.logger = logger;
    }
}
