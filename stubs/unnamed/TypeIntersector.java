// Stand-in for the Kotlin compiler's type intersector.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public final class TypeIntersector {
    public static final TypeIntersector DEFAULT = new TypeIntersector();

    // One distinct type is itself; more make a type whose intersection constructor has them as
    // supertypes, nullable only when all of them are.
    public ConcreteType intersect(List<ConcreteType> types) {
        LinkedHashSet<ConcreteType> distinct = new LinkedHashSet<>(types);
        if (distinct.size() == 1) {
            return distinct.iterator().next();
        }
        boolean nullable = true;
        for (ConcreteType type : distinct) {
            nullable &= type.nullable;
        }
        String name = distinct.stream().map(t -> String.valueOf(t.withNullability(false))).collect(Collectors.joining(" & ", "{", "}"));
        TypeConstructorImpl constructor = new TypeConstructorImpl(name, TypeConstructorImpl.INTERSECTION, null, Collections.emptyList(), new ArrayList<>(distinct));
        return new ConcreteType(constructor, Collections.emptyList(), nullable);
    }
}
