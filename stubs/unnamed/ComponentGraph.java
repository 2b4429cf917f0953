// Stand-in for a library component graph built from four sources, two options and a link; nothing
// here reads its parts back.
package unnamed;

public final class ComponentGraph {
    public ComponentGraph(DependencySource a, DependencySource b, DependencySource c, DependencySource d, DependencyOption e, DependencyOption f, NfcLink link) {
    }
}
