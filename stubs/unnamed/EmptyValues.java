// Stand-in for kotlin-stdlib's shared empty collections.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyValues {
    public static final List LIST = Collections.emptyList();
}
