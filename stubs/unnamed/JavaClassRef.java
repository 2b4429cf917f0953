// Stand-in for Kotlin reflection's view of a Java class.
package unnamed;

public final class JavaClassRef {
    public final Class javaClass;

    public JavaClassRef(Class javaClass) {
        this.javaClass = javaClass;
    }

    public ClassIdRef getClassId() {
        String name = javaClass.getName();
        int dot = name.lastIndexOf('.');
        // The package alone, without the class name.
        return new ClassIdRef(dot < 0 ? "" : name.substring(0, dot));
    }

    public String getName() {
        return javaClass.getSimpleName();
    }
}
