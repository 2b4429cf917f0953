// Stand-in for the Expo modules core's store of values passed to JavaScript by a key.
package expo.modules.kotlin.types.folly;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FollyDynamicExtensionConverter {
    public static final FollyDynamicExtensionConverter INSTANCE = new FollyDynamicExtensionConverter();
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    // Keeps the value and returns the key that stands for it.
    public String put(Object value) {
        String key = "__expo_dynamic_extension__#" + nextId.getAndIncrement();
        values.put(key, value);
        return key;
    }
}
