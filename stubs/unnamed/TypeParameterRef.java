// Stand-in for the Kotlin compiler's type parameter: name, declared variance, upper bounds.
package unnamed;

import java.util.List;

public final class TypeParameterRef {
    public final String name;
    public final ProjectionVariance variance;
    public final List<TypeRef> upperBounds;

    public TypeParameterRef(String name, ProjectionVariance variance, List<TypeRef> upperBounds) {
        this.name = name;
        this.variance = variance;
        this.upperBounds = upperBounds;
    }

    public ProjectionVariance getVariance() {
        return variance;
    }
}
