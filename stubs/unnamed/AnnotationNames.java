// Stand-in for the Kotlin compiler's annotations of a declaration, by qualified name.
package unnamed;

import java.util.Set;

public final class AnnotationNames {
    public static final String MARKER = "kotlin.internal.PlatformDependent";
    public Set<String> names;

    public boolean hasAnnotation(String name) {
        return names.contains(name);
    }
}
