// Stand-in for a library's shared outcome values.
package unnamed;

public final class Outcomes {
    public static final Outcome DEFAULT = new Outcome();
}
