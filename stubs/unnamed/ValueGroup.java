// Stand-in for a library's group of seven values.
package unnamed;

public final class ValueGroup {
    public final Object first, second, third, fourth, fifth, sixth, seventh;

    public ValueGroup(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }
}
