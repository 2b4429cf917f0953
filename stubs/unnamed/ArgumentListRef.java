// Stand-in for the Kotlin compiler's type argument list marker.
package unnamed;

public interface ArgumentListRef {
}
