// Stand-in for a Kotlin reflection package fragment: its package, its resolver and a lazily built
// map of the classes it holds by name.
package unnamed;

import kotlin.Lazy;

public final class PackageFragment {
    public String packageName;
    public Components components;
    public Lazy classesCache;

    @Override
    public String toString() {
        return "package " + packageName;
    }

    public static final class Components {
        public ClassResolver resolver;
    }
}
