// Stand-in for SoLoader's link error.
package unnamed;

public class SoLoaderLinkError extends UnsatisfiedLinkError {
    public SoLoaderLinkError(String message) {
        super(message);
    }
}
