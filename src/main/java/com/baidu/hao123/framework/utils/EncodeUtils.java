package com.baidu.hao123.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encoding of text for use in URLs and keys.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    /**
     * The text URL-encoded as UTF-8; "" for null.
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
