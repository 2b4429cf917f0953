// Stand-in for an owner of saved entries a BundleSource collects.
package unnamed;

public interface EntryOwner {
}
