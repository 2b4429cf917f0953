// Stand-in for the Kotlin compiler's capture status of a captured type.
package unnamed;

public enum CaptureMode {
}
