/*
 * Reads a field by name through reflection, finding only fields declared on the target's own
 * class, not inherited ones, and lifting access checks so private fields can be read. A missing
 * field or any access failure is logged and yields null; a null target throws, since getClass runs
 * outside the try.
 */
package com.duowan.golive.common.log.taskexecutor;

import android.util.Log;

import java.lang.reflect.Field;

public final class ReflectionHelper {
    public ReflectionHelper() {
    }

    public static Object getFieldValue(Object target, String fieldName) {
        Class targetClass = target.getClass();
        Object value = null;

        try {
            Field field = targetClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(target);
        } catch (NoSuchFieldException e) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
        } catch (Exception e) {
            Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
        }

        return value;
    }
}
