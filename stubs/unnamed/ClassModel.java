// Stand-in for a Kotlin reflection class descriptor.
package unnamed;

public interface ClassModel extends ClassifierRef {
    TypeConstructorRef getTypeConstructor();

    MemberScope getInnerScope();
}
