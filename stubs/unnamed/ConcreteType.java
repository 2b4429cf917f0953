// Stand-in for the Kotlin compiler's simple type: a constructor with arguments, maybe nullable.
package unnamed;

import java.util.List;
import java.util.Objects;

public class ConcreteType implements PlainType {
    public final TypeConstructorImpl constructor;
    public final List<TypeArgumentRef> arguments;
    public final boolean nullable;

    public ConcreteType(TypeConstructorImpl constructor, List<TypeArgumentRef> arguments, boolean nullable) {
        this.constructor = constructor;
        this.arguments = arguments;
        this.nullable = nullable;
    }

    public ConcreteType withNullability(boolean nullable) {
        return nullable == this.nullable ? this : new ConcreteType(constructor, arguments, nullable);
    }

    @Override
    public TypeConstructorRef getConstructor() {
        return constructor;
    }

    @Override
    public List<TypeArgumentRef> getArguments() {
        return arguments;
    }

    @Override
    public boolean isMarkedNullable() {
        return nullable;
    }

    // Types are equal when they are of one class with equal constructors, arguments and nullability.
    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        ConcreteType type = (ConcreteType) other;
        return constructor.equals(type.constructor) && arguments.equals(type.arguments) && nullable == type.nullable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(constructor, arguments, nullable);
    }

    @Override
    public String toString() {
        return constructor.name + (arguments.isEmpty() ? "" : arguments.toString()) + (nullable ? "?" : "");
    }
}
