// Stand-in for SoLoader's recovery strategy for libraries that fail to link.
package unnamed;

public interface RecoveryStrategy {
    int getPriority();

    boolean recoverMissingLibraries(UnsatisfiedLinkError error, LoaderPath[] loaderPaths);
}
