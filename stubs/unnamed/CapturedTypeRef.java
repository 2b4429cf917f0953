// Stand-in for the Kotlin compiler's captured type marker.
package unnamed;

public interface CapturedTypeRef extends SimpleTypeRef {
}
