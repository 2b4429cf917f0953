// Stand-in for the Kotlin compiler's member descriptor, with its annotations.
package unnamed;

public interface MemberDescriptorRef {
    AnnotationNames getAnnotations();
}
