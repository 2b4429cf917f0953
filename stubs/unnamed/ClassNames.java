// Stand-in for Kotlin's reflection factory, naming a class as Kotlin prints it.
package unnamed;

import kotlin.jvm.internal.Reflection;

public final class ClassNames {
    public static final ClassNames DEFAULT = new ClassNames();

    public String nameOf(Class cls) {
        return Reflection.getOrCreateKotlinClass(cls).toString();
    }
}
