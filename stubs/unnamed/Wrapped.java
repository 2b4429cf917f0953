// Stand-in for a library's cache entry wrapping a held value.
package unnamed;

public final class Wrapped {
    public ValueHolder inner;
}
