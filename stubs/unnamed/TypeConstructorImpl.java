// Stand-in for the Kotlin compiler's type constructor: a name, kind flags, parameters, supertypes.
package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Equality is identity here; the compiler's class and intersection constructors compare by
 * classifier name and intersected types.
 */
public class TypeConstructorImpl implements TypeConstructorRef {
    public static final int CLASS = 1, FINAL = 2, INTERSECTION = 4, INTEGER_LITERAL = 8, ERROR = 16;
    public final String name;
    public final int flags;
    public final ClassifierRef declaration;
    public final List<TypeParameterRef> parameters;
    public final Collection<TypeRef> supertypes;

    public TypeConstructorImpl(String name, int flags, ClassifierRef declaration, List<TypeParameterRef> parameters, Collection<TypeRef> supertypes) {
        this.name = name;
        this.flags = flags;
        this.declaration = declaration;
        this.parameters = parameters;
        this.supertypes = supertypes;
    }

    // True when any of the mask's flags is set.
    public boolean has(int mask) {
        return (flags & mask) != 0;
    }

    @Override
    public ClassifierRef getDeclaration() {
        return declaration;
    }

    @Override
    public List<TypeParameterRef> getParameters() {
        return parameters;
    }

    @Override
    public Collection<TypeRef> getSupertypes() {
        return supertypes;
    }

    @Override
    public String toString() {
        return name;
    }
}
