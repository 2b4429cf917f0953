// Stand-in for a Kotlin reflection member scope.
package unnamed;

public interface MemberScope {
    ClassifierRef findClassifier(String name, LookupLocation location);
}
