// Stand-in for SoLoader's recovery strategy for libraries that fail to link.
package unnamed;

public interface NativeLoader {
    int getPriority();

    boolean recoverMissingLibraries(UnsatisfiedLinkError error, LoaderPath[] loaderPaths);
}
