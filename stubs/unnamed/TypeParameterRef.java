// Stand-in for the Kotlin compiler's type parameter: declared variance, upper bounds.
package unnamed;

import java.util.List;

public final class TypeParameterRef {
    public ProjectionVariance variance;
    public List<TypeRef> upperBounds;

    public ProjectionVariance getVariance() {
        return variance;
    }
}
