// Stand-in for the Kotlin compiler's simple type: a constructor with arguments, maybe nullable.
package unnamed;

import java.util.List;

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

    @Override
    public String toString() {
        return constructor.name + (arguments.isEmpty() ? "" : arguments.toString()) + (nullable ? "?" : "");
    }
}
