// Stand-in for the Kotlin compiler's unwrapped type marker.
package unnamed;

public interface UnwrappedTypeRef extends TypeRef {
}
