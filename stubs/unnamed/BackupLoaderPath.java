// Stand-in for SoLoader's backup source, an unpacking source kept as a fallback.
package unnamed;

public final class BackupLoaderPath extends UnpackingLoaderPath {
}
