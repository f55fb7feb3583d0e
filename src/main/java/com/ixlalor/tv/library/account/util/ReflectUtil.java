/*
 * Collects an object's non-static instance fields into a name-to-string map by reflection, reading
 * private ones too and leaving out fields whose value is null.
 */
package com.ixlalor.tv.library.account.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtil {
    /**
     * The object's instance fields, its superclasses' included, that hold a value, as name to text.
     */
    public static Map<String, String> FieldsMap(Object object) {
        Map<String, String> fields = new HashMap<>();
        // Walks from the runtime class up to, but not including, Object. If two levels declare the
        // same name, the superclass's non-null value is kept, because that level is put last.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value != null) {
                        fields.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped after its stack trace prints, and the
                    // other fields are still collected.
                    e.printStackTrace();
                }
            }
        }
        return fields;
    }
}
