// Stand-in for a library's pair of values.
package unnamed;

public final class ValuePair {
    public Object first;
    public Object second;
}
