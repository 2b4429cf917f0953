// Stand-in for SoLoader's entry for one native library in a source.
package unnamed;

public final class LibraryEntry {
    public final String name;

    public LibraryEntry(String name) {
        this.name = name;
    }
}
