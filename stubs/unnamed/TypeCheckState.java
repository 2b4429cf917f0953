// Stand-in for the Kotlin compiler's type checker state; nothing here reads its parts back.
package unnamed;

public final class TypeCheckState {
    public TypeCheckState(boolean errorTypeEqualsAnything, TypeSystemOperations context, Object refiner) {
    }
}
