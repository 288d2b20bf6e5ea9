package com.baidu.haokan.external.share.common.util;

import android.text.TextUtils;

/**
 * Argument checks of the share module: a failed check throws IllegalArgumentException naming the
 * argument.
 */
public final class Validator {

    private Validator() {
    }

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void notNullOrEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
    }
}
