// Stand-in for SoLoader's unpacking source: libraries from a packed directory are unpacked into soDirectory.
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UnpackingLoaderPath extends LoaderPath {
    public String name;
    public File packedDirectory;
    public File soDirectory;

    public String getName() {
        return name;
    }

    // The libraries the packed directory holds.
    public List<LibraryEntry> getLibraries() {
        List<LibraryEntry> entries = new ArrayList<>();
        File[] files = packedDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                entries.add(new LibraryEntry(file.getName()));
            }
        }
        return entries;
    }

    // Unpacks every library missing from soDirectory (flags are SoLoader's prepare flags).
    public void prepare(int flags) throws IOException {
        soDirectory.mkdirs();
        for (LibraryEntry entry : getLibraries()) {
            File target = new File(soDirectory, entry.name);
            if (!target.exists()) {
                Files.copy(new File(packedDirectory, entry.name).toPath(), target.toPath());
            }
        }
    }
}
