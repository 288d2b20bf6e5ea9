/*
 * Base class for the self-check steps. A subclass implements check() and calls setError to record
 * one code and message. Callers then read the outcome through isPassed or getters, or serialize it
 * as a JSON object with code, message and the concrete class name.
 */
package com.baidu.drama.config.checker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckerResult {
    /**
     * Zero means passed. Every failure code set by the checkers here is negative.
     */
    private int mErrorCode = 0;
    private String mErrorMessage = "";

    public static String passedReport() {
        // Uses code 0, so a stored success report is read back by ReportStore as passed.
        JSONObject json = toJson(0, "PASSED", CheckerResult.class);
        return json == null ? "" : json.toString();
    }

    public abstract void check();

    public static JSONObject toJson(int code, String message, Class clazz) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("message", message);
            object.put("class", clazz.getName());
            return object;
        } catch (JSONException e) {
            // ignore
        }
        // Reached only when a put throws. Both callers turn null into an empty string.
        return null;
    }

    /**
     * 设置错误码及错误描述
     *
     * @param errorCode    错误码
     * @param errorMessage 错误描述
     */
    protected void setError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean isPassed() {
        return mErrorCode == 0;
    }

    @Override
    public String toString() {
        // getClass() names the runtime subclass, for example the signature checker when that check
        // failed.
        JSONObject json = toJson(mErrorCode, mErrorMessage, getClass());
        return json == null ? "" : json.toString();
    }
}
