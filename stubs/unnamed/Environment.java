// Stand-in for a library environment object.
package unnamed;

public interface Environment {
}
