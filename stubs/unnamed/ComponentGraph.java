// Stand-in for a library component graph built from four sources, two options and a link.
package unnamed;

public final class ComponentGraph {
    public final DependencySource[] sources;
    public final DependencyOption[] options;
    public final NfcLink link;

    public ComponentGraph(DependencySource a, DependencySource b, DependencySource c, DependencySource d, DependencyOption e, DependencyOption f, NfcLink link) {
        this.sources = new DependencySource[] {a, b, c, d};
        this.options = new DependencyOption[] {e, f};
        this.link = link;
    }
}
