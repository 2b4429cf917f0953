// Stand-in for the Expo modules core's result converters: turn what a function body returns (or an
// event body) into the plain values the script receives.
package unnamed;

import expo.modules.kotlin.records.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public final class ResultConverters {
    private static final Map<Class<?>, ResultConverters> CONVERTERS = new ConcurrentHashMap<>();

    public final Class<?> type;

    private ResultConverters(Class<?> type) {
        this.type = type;
    }

    public static ResultConverters find(Class<?> type) {
        return CONVERTERS.get(type);
    }

    /** The converter for results of the type; converters is the module's set, null for the default. */
    public static ResultConverters create(Class<?> type, TypeConversions converters) {
        return CONVERTERS.computeIfAbsent(type, ResultConverters::new);
    }

    /** A Unit function gives the script undefined (null) whatever its body returned. */
    public Object convert(Object value) {
        return type == Unit.class ? null : toJs(value);
    }

    /** Unit becomes null, records and maps become string-keyed maps, collections and arrays lists, enums their names. */
    public static Object toJs(Object value) {
        if (value == null || value == Unit.INSTANCE) {
            return null;
        }
        if (value instanceof Record) {
            Map<String, Object> map = new LinkedHashMap<>();
            try {
                for (java.lang.reflect.Field field : TypeConversions.recordFields(value.getClass())) {
                    map.put(TypeConversions.keyOf(field), toJs(field.get(value)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toJs(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                list.add(toJs(item));
            }
            return list;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }
}
