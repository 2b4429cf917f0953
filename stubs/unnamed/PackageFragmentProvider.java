// Stand-in for Kotlin reflection's package fragment provider.
package unnamed;

public interface PackageFragmentProvider {
    Iterable<PackageFragment> getPackageFragments(String packageName);
}
