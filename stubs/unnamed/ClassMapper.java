// Stand-in for a Kotlin reflection class mapper; null means the class maps to itself.
package unnamed;

public interface ClassMapper {
    ClassModel mapClass(ClassModel classModel);
}
