// Stand-in for the Kotlin compiler's type projection: a type with a variance, or a star.
package unnamed;

import java.util.Locale;
import java.util.Objects;

public final class TypeArgumentRef {
    public UnwrappedTypeRef type;
    public VarianceKind variance;
    public boolean star;

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeArgumentRef && ((TypeArgumentRef) other).star == star && ((TypeArgumentRef) other).variance == variance && Objects.equals(((TypeArgumentRef) other).type, type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, variance, star);
    }

    @Override
    public String toString() {
        return star ? "*" : variance == VarianceKind.INV ? String.valueOf(type) : variance.name().toLowerCase(Locale.ROOT) + " " + type;
    }
}
