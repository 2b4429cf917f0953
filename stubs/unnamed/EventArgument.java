// Stand-in for the argument of a library event callback.
package unnamed;

public interface EventArgument {
}
