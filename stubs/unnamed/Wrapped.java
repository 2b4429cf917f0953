// Stand-in for a library's cache entry wrapping a held value.
package unnamed;

public final class Wrapped {
    public final ValueHolder inner;

    public Wrapped(ValueHolder inner) {
        this.inner = inner;
    }
}
