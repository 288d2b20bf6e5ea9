/*
 * Joins scheme URL parts by plain concatenation, and wraps a string as a quoted JSON literal
 * inside a javascript: URL that calls a named function.
 */
package com.baidu.drama.app.scheme;

import org.json.JSONObject;

public class SchemeUrls {

    public static String buildUrl(String scheme, String host, String module) {
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(host).append(module);
        return sb.toString();
    }

    public static String buildJavascriptCall(String function, String params) {
        StringBuilder js = new StringBuilder();
        // JSONObject.quote wraps params in double quotes and escapes it, so the function always
        // receives a single string argument.
        js.append("javascript:").append(function).append("(").append(JSONObject.quote(params)).append(");");
        return js.toString();
    }
}
