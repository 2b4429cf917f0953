// Stand-in for a library configuration object.
package unnamed;

public interface Configuration {
}
