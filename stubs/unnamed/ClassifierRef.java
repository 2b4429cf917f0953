// Stand-in for a Kotlin reflection classifier: a class or type parameter, possibly a copy of an
// original.
package unnamed;

public interface ClassifierRef {
    ClassifierRef getOriginal();
}
