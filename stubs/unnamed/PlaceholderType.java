// Stand-in for the Kotlin compiler's stub type that stands for a type still being inferred.
package unnamed;

import java.util.Collections;

public final class PlaceholderType extends ConcreteType {
    public PlaceholderType(TypeConstructorImpl constructor, boolean nullable) {
        super(constructor, Collections.emptyList(), nullable);
    }
}
