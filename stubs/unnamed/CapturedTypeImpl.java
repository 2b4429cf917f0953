// Stand-in for the Kotlin compiler's captured type of a type projection.
package unnamed;

import java.util.Collections;

public final class CapturedTypeImpl extends ConcreteType implements CapturedTypeRef {
    public final CaptureMode mode;
    public final UnwrappedTypeRef lowerType;

    public CapturedTypeImpl(CaptureMode mode, CapturedConstructor constructor, UnwrappedTypeRef lowerType, boolean nullable) {
        super(constructor, Collections.emptyList(), nullable);
        this.mode = mode;
        this.lowerType = lowerType;
    }

    @Override
    public ConcreteType withNullability(boolean nullable) {
        return nullable == this.nullable ? this : new CapturedTypeImpl(mode, (CapturedConstructor) constructor, lowerType, nullable);
    }
}
