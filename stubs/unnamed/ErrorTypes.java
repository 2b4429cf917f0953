// Stand-in for the Kotlin compiler's error type check.
package unnamed;

public final class ErrorTypes {
    public static boolean isError(TypeRef type) {
        return ((TypeConstructorImpl) type.getConstructor()).has(TypeConstructorImpl.ERROR);
    }
}
