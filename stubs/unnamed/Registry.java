// Stand-in for a library registry object.
package unnamed;

public interface Registry {
}
