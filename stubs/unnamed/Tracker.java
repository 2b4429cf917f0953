// Stand-in for a library evaluator of queries.
package unnamed;

public interface Tracker {
    Outcome evaluate(Query query);
}
