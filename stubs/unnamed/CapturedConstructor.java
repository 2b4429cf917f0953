// Stand-in for the Kotlin compiler's captured type constructor; its supertype is the projected type.
package unnamed;

import java.util.Collections;

public final class CapturedConstructor extends TypeConstructorImpl implements CapturedConstructorRef {
    public final TypeArgumentRef projection;

    public CapturedConstructor(TypeArgumentRef projection) {
        super("Captured(" + projection + ")", 0, null, Collections.emptyList(), Collections.singletonList(projection.type));
        this.projection = projection;
    }
}
