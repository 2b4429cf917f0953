// Stand-in for the Kotlin compiler's failures for types it cannot handle.
package unnamed;

public final class TypeErrors {
    public static void unexpectedType() {
        throw new IllegalStateException("Unexpected type kind");
    }

    public static void failWithType(StringBuilder message, String className) {
        throw new IllegalStateException(message.append(", ").append(className).toString());
    }
}
