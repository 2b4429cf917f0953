// Stand-in for kotlin-stdlib's shared empty collections.
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EmptyValues {
    public static final List LIST = Collections.emptyList();
    public static final Map MAP = Collections.emptyMap();
}
