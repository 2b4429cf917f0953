// Stand-in for the Kotlin compiler's hook told of a type's constructor.
package unnamed;

public interface ScopeSink {
    void recordConstructor(SimpleTypeRef type, TypeConstructorRef constructor);
}
