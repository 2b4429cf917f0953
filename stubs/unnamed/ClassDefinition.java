// Stand-in for the Expo modules core's description of a record class: its @Field fields.
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.kotlin.records.Record;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassDefinition {
    public Class<?> type;

    /** The record's @Field values by key (the field name unless the annotation gives one). */
    public static Map<String, Object> toMap(Record record, ClassDefinition definition) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (java.lang.reflect.Field field : definition.type.getDeclaredFields()) {
            Field annotation = field.getAnnotation(Field.class);
            if (annotation == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                map.put(annotation.key().isEmpty() ? field.getName() : annotation.key(), field.get(record));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
