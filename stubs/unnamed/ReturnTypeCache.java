// Stand-in for the Expo modules core's shared cache of return types, keyed by class.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReturnTypeCache {
    private static final Map<Class<?>, ReturnType> TYPES = new ConcurrentHashMap<>();

    public static Map<Class<?>, ReturnType> types() {
        return TYPES;
    }
}
