// Stand-in for the Expo modules core's type converters (the provider a module's argument types
// use), plus the Kotlin type helpers the merged type-system role of EinkImageProcessor calls.
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.kotlin.records.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty;
import kotlin.reflect.KType;
import kotlin.reflect.jvm.ReflectJvmMapping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TypeConversions {
    /**
     * Converts a script value (JSON values, JSONObject/JSONArray, maps, lists) to the declared
     * type: numbers to the declared number class, objects to records by their @Field fields.
     */
    public Object convert(Object value, LazyType type) {
        if (value == JSONObject.NULL) {
            value = null;
        }
        if (value == null) {
            if (type.isNullable()) {
                return null;
            }
            throw new IllegalArgumentException("Cannot assign null to a non-nullable " + type.kType());
        }
        Class<?> cls = type.javaClass();
        if (value instanceof Number) {
            Number number = (Number) value;
            if (cls == Double.class) {
                return number.doubleValue();
            }
            if (cls == Integer.class) {
                return number.intValue();
            }
            if (cls == Long.class) {
                return number.longValue();
            }
            if (cls == Float.class) {
                return number.floatValue();
            }
        }
        value = plain(value);
        if (Record.class.isAssignableFrom(cls) && value instanceof Map) {
            return toRecord((Map<?, ?>) value, cls);
        }
        if (cls.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + type.kType());
    }

    /** A new record whose @Field fields given in the map are set; the others keep their defaults. */
    private Object toRecord(Map<?, ?> map, Class<?> cls) {
        try {
            java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object record = constructor.newInstance();
            for (java.lang.reflect.Field field : recordFields(cls)) {
                String key = keyOf(field);
                if (map.containsKey(key)) {
                    try {
                        field.set(record, convert(map.get(key), toLazyType(fieldType(field))));
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException("Field '" + key + "' of " + cls.getSimpleName() + ": " + e.getMessage(), e);
                    }
                }
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getSimpleName(), e);
        }
    }

    /** The Kotlin type of the field (with its nullability); a Java field is nullable unless primitive. */
    private static KType fieldType(java.lang.reflect.Field field) {
        KProperty<?> property = ReflectJvmMapping.getKotlinProperty(field);
        if (property != null) {
            return property.getReturnType();
        }
        return field.getType().isPrimitive() ? Reflection.typeOf(field.getType()) : Reflection.nullableTypeOf(field.getType());
    }

    /** The @Field fields of a record class and its superclasses, made accessible. */
    public static List<java.lang.reflect.Field> recordFields(Class<?> cls) {
        List<java.lang.reflect.Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Field.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String keyOf(java.lang.reflect.Field field) {
        String key = field.getAnnotation(Field.class).key();
        return key.isEmpty() ? field.getName() : key;
    }

    /** JSONObject to a map and JSONArray to a list, deeply; JSONObject.NULL to null. */
    public static Object plain(Object value) {
        try {
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, plain(object.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(plain(array.get(i)));
                }
                return list;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static LazyType toLazyType(KType type) {
        return new LazyType((KClass<?>) type.getClassifier(), () -> type);
    }

    public static ConcreteType upperIfFlexible(UnwrappedTypeRef type) {
        return type instanceof FlexibleTypeRef ? ((FlexibleTypeRef) type).upperBound : (ConcreteType) type;
    }

    /** Equal bounds give the type itself, others a flexible type between them. */
    public static UnwrappedTypeRef flexibleType(ConcreteType lowerBound, ConcreteType upperBound) {
        return lowerBound.equals(upperBound) ? lowerBound : new FlexibleTypeRef(lowerBound, upperBound);
    }

    public static VarianceKind toVarianceKind(ProjectionVariance variance) {
        switch (variance) {
            case IN_VARIANCE:
                return VarianceKind.IN;
            case OUT_VARIANCE:
                return VarianceKind.OUT;
            default:
                return VarianceKind.INV;
        }
    }
}
