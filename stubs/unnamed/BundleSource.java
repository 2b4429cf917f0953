// Stand-in for a library hook that collects and stores an owner's saved entries.
package unnamed;

import java.util.List;

public interface BundleSource {
    List collectEntries(EntryOwner owner);

    void storeEntries(EntryOwner owner, List entries);
}
