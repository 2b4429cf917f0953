// Stand-in for the Kotlin compiler's simple type, unwrapped.
package unnamed;

public interface PlainType extends SimpleTypeRef, UnwrappedTypeRef {
}
