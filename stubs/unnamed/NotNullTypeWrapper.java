// Stand-in for the Kotlin compiler's definitely-not-null type (T & Any) over its original.
package unnamed;

public final class NotNullTypeWrapper extends ConcreteType {
    public final ConcreteType original;

    public NotNullTypeWrapper(ConcreteType original) {
        super(original.constructor, original.arguments, false);
        this.original = original;
    }

    @Override
    public ConcreteType withNullability(boolean nullable) {
        return nullable ? original.withNullability(true) : this;
    }

    @Override
    public String toString() {
        return original + " & Any";
    }
}
