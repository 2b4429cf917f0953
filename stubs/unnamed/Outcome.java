// Stand-in for a library's evaluation outcome.
package unnamed;

public final class Outcome {
}
