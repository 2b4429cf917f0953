// Stand-in for a Kotlin compiler type marker held by a declaration.
package unnamed;

public interface TypeHolder extends TypeRef {
}
