// Stand-in for the Kotlin compiler's platform-dependent declaration filter.
package unnamed;

public interface ClassifierSink {
    boolean acceptsMember(ClassDescriptorRef owner, MemberDescriptorRef member);
}
