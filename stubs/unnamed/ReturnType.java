// Stand-in for the Expo modules core's return type: converts a function's result to its script form.
package unnamed;

import java.util.Map;

public final class ReturnType {
    public static final ReturnType MAP = new ReturnType(ResultConverters.create(Map.class, null));

    public final ResultConverters converter;

    public ReturnType(ResultConverters converter) {
        this.converter = converter;
    }

    public Object convert(Object value) {
        return converter.convert(value);
    }
}
