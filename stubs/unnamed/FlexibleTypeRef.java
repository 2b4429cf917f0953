// Stand-in for the Kotlin compiler's flexible type, ranging from a lower to an upper bound.
package unnamed;

import java.util.List;

public class FlexibleTypeRef implements UnwrappedTypeRef {
    public final ConcreteType lowerBound;
    public final ConcreteType upperBound;

    public FlexibleTypeRef(ConcreteType lowerBound, ConcreteType upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public TypeConstructorRef getConstructor() {
        // DynamicTypeRef inherits this, though the compiler's dynamic type uses its upper bound.
        return lowerBound.constructor;
    }

    @Override
    public List<TypeArgumentRef> getArguments() {
        return lowerBound.arguments;
    }

    @Override
    public boolean isMarkedNullable() {
        return lowerBound.nullable;
    }

    @Override
    public String toString() {
        return "(" + lowerBound + ".." + upperBound + ")";
    }
}
