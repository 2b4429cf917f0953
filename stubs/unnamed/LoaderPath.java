// Stand-in for SoLoader's source of native libraries.
package unnamed;

public abstract class LoaderPath {
}
