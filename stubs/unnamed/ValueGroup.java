// Stand-in for a library's group of seven values.
package unnamed;

public final class ValueGroup {
    public Object first, second, third, fourth, fifth, sixth, seventh;
}
