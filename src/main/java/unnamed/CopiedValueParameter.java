/*
 * Builds a value parameter whose extra data sits in a ValueHolder made from an
 * InitializerFunction; copy rebuilds the parameter under a new owner, newName and index.
 */
package unnamed;

import java.util.Objects;

public final class CopiedValueParameter extends BaseValueParameter {
    public final ValueHolder annotationHolder;

    public CopiedValueParameter(ContainerDescriptor containerDescriptor, BaseValueParameter baseValueParameter, int i, Annotations annotations, NewAnnotations newAnnotations, KotlinType kotlinType, boolean z, boolean z2, boolean z3, KotlinType kotlinType2, SourceElement sourceElement, InitializerFunction initializerFunction) {
        super(containerDescriptor, baseValueParameter, i, annotations, newAnnotations, kotlinType, z, z2, z3, kotlinType2, sourceElement);
        this.annotationHolder = new ValueHolder(initializerFunction);
    }

    /**
     * Keeps the annotations, type, default-value flag, crossinline, noinline and vararg element
     * type, but passes null as the linked parameter and NO_SOURCE as the source; the new holder's
     * supplier is given this object.
     */
    @Override
    public final BaseValueParameter copy(NewContainer newOwner, NewAnnotations newName, int newIndex) {
        Annotations annotations = getAnnotations();
        Objects.requireNonNull(annotations);
        KotlinType type = getType();
        Objects.requireNonNull(type);
        return new CopiedValueParameter(newOwner, null, newIndex, annotations, newName, type, hasDefaultValue(), this.isCrossinline, this.isNoinline, this.varargElementType, SourceElement.NO_SOURCE, new ValueSupplier(0, this));
    }
}
