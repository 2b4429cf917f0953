// Stand-in for a query a Tracker evaluates.
package unnamed;

public interface Query {
}
