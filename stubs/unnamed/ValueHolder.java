// Stand-in for a library's value holder.
package unnamed;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(int kind, Object value) {
        this.value = value;
    }

    public Object unwrap() {
        return value;
    }
}
