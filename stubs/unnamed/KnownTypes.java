// Stand-in for the Kotlin types the Expo modules core's generated definitions name.
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeProjection;

public final class KnownTypes {
    public static final KType STRING = forClass(String.class, false, null);
    public static final KType NULLABLE_STRING = forClass(String.class, true, null);
    public static final KType DOUBLE = forClass(Double.class, false, null);
    public static final KType BOOLEAN = forClass(Boolean.class, false, null);

    /** The type of the class with the type arguments (none when null). */
    public static KType forClass(Class<?> cls, boolean nullable, List<KTypeProjection> arguments) {
        KTypeProjection[] projections = arguments == null ? new KTypeProjection[0] : arguments.toArray(new KTypeProjection[0]);
        return nullable ? Reflection.nullableTypeOf(cls, projections) : Reflection.typeOf(cls, projections);
    }
}
