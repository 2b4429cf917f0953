// Stand-in for the Kotlin compiler's simple type marker; a simple type is its own argument list.
package unnamed;

public interface SimpleTypeRef extends TypeRef, ArgumentListRef {
}
