// Stand-in for the Kotlin compiler's captured type constructor marker.
package unnamed;

public interface CapturedConstructorRef extends TypeConstructorRef {
}
