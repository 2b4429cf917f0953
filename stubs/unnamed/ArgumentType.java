// Stand-in for the Expo modules core's argument type: converts one script argument to the type a
// function parameter declares.
package unnamed;

public final class ArgumentType {
    public final TypeConversions converters;
    public final LazyType type;

    public ArgumentType(TypeConversions converters, LazyType type) {
        this.converters = converters;
        this.type = type;
    }

    public Object convert(Object value) {
        return converters.convert(value, type);
    }
}
