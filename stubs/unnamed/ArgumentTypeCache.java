// Stand-in for the Expo modules core's shared cache of argument types, keyed by (class, nullable).
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ArgumentTypeCache {
    private static final Map<Object, ArgumentType> TYPES = new ConcurrentHashMap<>();

    public static Map<Object, ArgumentType> types() {
        return TYPES;
    }
}
