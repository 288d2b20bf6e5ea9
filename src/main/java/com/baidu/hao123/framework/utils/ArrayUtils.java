package com.baidu.hao123.framework.utils;

import java.lang.reflect.Array;

/**
 * Helpers for arrays whose component type is known only at run time.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new array of the component type holding the elements followed by the one element.
     */
    public static Object[] append(Class<?> componentType, Object[] array, Object element) {
        int length = array == null ? 0 : array.length;
        Object[] result = (Object[]) Array.newInstance(componentType, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = element;
        return result;
    }

    public static boolean contains(Object[] array, Object element) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            if (item == null ? element == null : item.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
