// Stand-in for a Kotlin compiler type marker: a type with a constructor, arguments and nullability.
package unnamed;

import java.util.List;

public interface TypeRef {
    TypeConstructorRef getConstructor();

    List<TypeArgumentRef> getArguments();

    boolean isMarkedNullable();
}
