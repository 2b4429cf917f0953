// Stand-in for the Kotlin compiler's platform-dependent declaration filter.
package unnamed;

public interface DeclarationFilter {
    boolean acceptsMember(ClassDescriptorRef owner, MemberDescriptorRef member);
}
