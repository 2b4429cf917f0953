// Stand-in for a library component built from a dependency and a link; nothing here reads its
// parts back.
package unnamed;

public final class CombinedComponent {
    public CombinedComponent(ComponentDependency dependency, NfcLink link) {
    }
}
