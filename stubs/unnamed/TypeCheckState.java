// Stand-in for the Kotlin compiler's type checker state.
package unnamed;

public final class TypeCheckState {
    public final boolean errorTypeEqualsAnything;
    public final TypeSystemOperations context;
    public final Object refiner;

    public TypeCheckState(boolean errorTypeEqualsAnything, TypeSystemOperations context, Object refiner) {
        this.errorTypeEqualsAnything = errorTypeEqualsAnything;
        this.context = context;
        this.refiner = refiner;
    }
}
