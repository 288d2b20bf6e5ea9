package com.baidu.hao123.framework.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection on fields and constructors that the platform does not make public. Every failure
 * gives null (or false) instead of an exception.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The value of a field declared on the object's class or one of its superclasses.
     */
    public static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Field field = findField(target.getClass(), name);
            return field == null ? null : field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        try {
            Field field = findField(target.getClass(), name);
            if (field == null) {
                return false;
            }
            field.set(target, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A new instance through the (possibly hidden) constructor with these parameter types.
     */
    public static Object newInstance(Class<?> type, Class<?>[] parameterTypes, Object[] args) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }
}
