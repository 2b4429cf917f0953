// Stand-in for the Kotlin compiler's type constructor marker.
package unnamed;

import java.util.Collection;
import java.util.List;

public interface TypeConstructorRef {
    ClassifierRef getDeclaration();

    List<TypeParameterRef> getParameters();

    Collection<TypeRef> getSupertypes();
}
