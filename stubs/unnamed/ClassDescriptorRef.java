// Stand-in for the Kotlin compiler's class descriptor marker.
package unnamed;

public interface ClassDescriptorRef {
}
