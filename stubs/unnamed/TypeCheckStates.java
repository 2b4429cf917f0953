// Stand-in for the Kotlin compiler's type checker state factory.
package unnamed;

public final class TypeCheckStates {
    // defaultsMask is Kotlin's default-argument mask; defaulted arguments arrive as null here.
    public static TypeCheckState create(boolean errorTypeEqualsAnything, TypeSystemOperations context, Object refiner, int defaultsMask) {
        return new TypeCheckState(errorTypeEqualsAnything, context, refiner);
    }
}
