package com.baidu.drama.infrastructure.utils;

import java.util.List;

/**
 * List access that takes null lists and indexes out of range.
 */
public class ListUtils {

    public static <T> T getItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
