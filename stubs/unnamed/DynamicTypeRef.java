// Stand-in for the Kotlin compiler's dynamic type, a flexible type from Nothing? to Any?.
package unnamed;

public final class DynamicTypeRef extends FlexibleTypeRef {
    public DynamicTypeRef(ConcreteType lowerBound, ConcreteType upperBound) {
        super(lowerBound, upperBound);
    }
}
