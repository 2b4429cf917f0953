// Stand-in for a query a QueryEvaluator evaluates.
package unnamed;

public interface Query {
}
