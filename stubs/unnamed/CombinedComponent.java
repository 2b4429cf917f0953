// Stand-in for a library component built from a dependency and a link.
package unnamed;

public final class CombinedComponent {
    public final ComponentDependency dependency;
    public final NfcLink link;

    public CombinedComponent(ComponentDependency dependency, NfcLink link) {
        this.dependency = dependency;
        this.link = link;
    }
}
