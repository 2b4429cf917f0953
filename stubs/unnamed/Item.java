// Stand-in for a list item a Listener is asked about.
package unnamed;

public interface Item {
}
