/*
 * A Type holding an array of type arguments, with equality and hash code based on the array
 * contents.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Arrays;
import kotlin.collections.ArraysKt;

public final class TypeArgumentsList implements Type {
    public final Type[] typeArguments;
    public final int hash;

    public TypeArgumentsList(Type[] typeArguments) {
        this.typeArguments = typeArguments;
        // The hash is computed once from the array contents, which matches the element-wise
        // comparison that equals uses.
        this.hash = Arrays.hashCode(typeArguments);
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeArgumentsList) && Arrays.equals(this.typeArguments, ((TypeArgumentsList) obj).typeArguments);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String getTypeName() {
        // Joins the elements' toString values with no length limit; for example, String and
        // Integer give "[class java.lang.String, class java.lang.Integer]".
        return ArraysKt.joinToString(this.typeArguments, ", ", "[", "]", -1, "...", null);
    }

    @Override
    public final String toString() {
        return getTypeName();
    }
}
