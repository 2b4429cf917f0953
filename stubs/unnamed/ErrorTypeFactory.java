// Stand-in for the Kotlin compiler's error type factory.
package unnamed;

import java.util.Collections;

public final class ErrorTypeFactory {
    // An error type is a simple type whose constructor carries the ERROR flag and the message.
    public static ConcreteType createErrorType(ErrorKind kind, String... arguments) {
        String message = String.format(kind.format, (Object[]) arguments);
        return new ConcreteType(new TypeConstructorImpl(message, TypeConstructorImpl.ERROR, null, Collections.emptyList(), Collections.emptyList()), Collections.emptyList(), false);
    }
}
