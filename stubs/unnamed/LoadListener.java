// Stand-in for SoLoader's library load listener.
package unnamed;

public interface LoadListener {
}
