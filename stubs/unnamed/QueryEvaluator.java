// Stand-in for a library evaluator of queries.
package unnamed;

public interface QueryEvaluator {
    Outcome evaluate(Query query);
}
