// Stand-in for a Kotlin reflection package fragment: its package, its resolver and a lazily built
// map of the classes it holds by name.
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class PackageFragment {
    /** The delegated properties: [0] is the classes map held in classesCache. */
    public static final Object[] PROPERTIES = {"classes"};

    public final String packageName;
    public final Components components;
    public final Lazy classesCache;

    public PackageFragment(String packageName, ClassResolver resolver, Function0 classes) {
        this.packageName = packageName;
        this.components = new Components(resolver);
        this.classesCache = LazyKt.lazy(classes);
    }

    @Override
    public String toString() {
        return "package " + packageName;
    }

    public static final class Components {
        public final ClassResolver resolver;

        public Components(ClassResolver resolver) {
            this.resolver = resolver;
        }
    }
}
