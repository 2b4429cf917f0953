// Stand-in for Kotlin reflection's resolver of Java classes.
package unnamed;

public interface ClassResolver {
    ClassModel resolveJavaClass(String name, JavaClassRef javaClass);
}
