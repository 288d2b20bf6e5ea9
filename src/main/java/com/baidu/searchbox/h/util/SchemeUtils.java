/*
 * Recognises united-scheme URIs and splits them into path parts and query maps. It also builds the
 * JSON responses sent back to callers: a string "status", a "message" and an optional "data" that
 * is nested, percent-encoded or Base64. respond hands a response to sendCallback, which runs
 * doSendCallback on the main thread. It then calls markCallbackDone, which a later respond checks
 * through isCallbackDone.
 */
package com.baidu.searchbox.h.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.searchbox.unitedscheme.CallbackRequest;
import com.baidu.searchbox.unitedscheme.SchemeEnv;
import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.SchemeVersioned;
import com.baidu.searchbox.unitedscheme.UnitedRequest;
import com.baidu.searchbox.h.resource.ResourceIds;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchemeUtils {

    private static final String KEY_PARAMS = "params";
    private static final String KEY_DATA = "data";
    /**
     * Status is stored as a string (302 becomes "302"); respond reads it back with optInt, which
     * also parses numeric strings.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";

    /**
     * 判断Url的Scheme
     * @param url
     * @return
     */
    public static boolean isSchemeUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return isUnitedScheme(Uri.parse(url));
    }

    /**
     * Check if it's united scheme
     * @param uri
     * @return
     */
    public static boolean isUnitedScheme(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Both conditions are required: a URI with the matching scheme but no host, such as an
        // opaque scheme-and-path URI, gives false.
        return TextUtils.equals(SchemeConstants.SCHEME, scheme) && !TextUtils.isEmpty(host);
    }

    /**
     * Check if it is one version only host
     * @param uri
     * @return
     */
    public static boolean isVersionHost(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Needs a lowercase "v" start plus a digit anywhere: "v1", "v12" and "vx9" match, while
        // "V1", "v" and "1v" do not.
        if (host.startsWith("v") && hasDigit(host)) {
            return true;
        }
        return false;
    }

    /**
     * Check if there is numerical value in the target string
     * @param targetStr
     * @return
     */
    public static boolean hasDigit(String targetStr) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(targetStr);
        // find succeeds on any single digit, so "abc7" gives true and "abc" false; isVersionHost
        // only passes a nonempty host.
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Return the path of the invoking request
     * @param uri
     * @return
     */
    public static String[] getPathParts(Uri uri) {
        if (uri == null) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        // Copied so the host can be inserted at the front without changing the list returned by
        // getPathSegments.
        ArrayList<String> parts = new ArrayList<>(segments);

        // Host "swan" with path /launch/open gives [swan, launch, open]; host "v2" with path
        // /swan/launch gives [swan, launch], because a version host is left out.
        if (!isVersionHost(uri)) {
            parts.add(0, uri.getHost());
        }

        // The list is empty only for a version host with no path segments, such as a bare "v2";
        // otherwise the host is added, so at least one element remains.
        if (parts.size() <= 0) {
            return null;
        } else {
            return parts.toArray(new String[0]);
        }
    }

    /**
     * Parse uri params
     * @param url
     * @return
     */
    public static HashMap<String, String> parseQuery(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        // The query is the text from the first '?' up to the first '#' after it, or to the end of
        // the string when there is no such '#'.
        int index = url.indexOf("?");
        // indexOf treats a start of -1 as 0, and this result is only used once a '?' is known to
        // exist.
        int poundIndex = url.indexOf("#", index);
        if (index < 0) {
            return map;
        }
        String query;
        if (poundIndex < 0) {
            query = url.substring(index + 1);
        } else {
            query = url.substring(index + 1, poundIndex);
        }
        String[] params = query.split("&");
        if (params == null) {
            return map;
        }
        // Each pair splits at its first '=', so "k=a=b" maps k to "a=b". Pairs with an empty key
        // or no '=' (such as "=x" or "flag") are skipped, and a later duplicate key overwrites an
        // earlier one.
        for (String p : params) {
            index = p.indexOf("=");
            if (index <= 0) {
                continue;
            }
            // A bad escape such as "%ZZ" makes URLDecoder throw IllegalArgumentException, and only
            // that pair is dropped; '+' decodes to a space.
            try {
                map.put(URLDecoder.decode(p.substring(0, index)),
                        URLDecoder.decode(p.substring(index + 1)));
            } catch (IllegalArgumentException e) {
            }
        }
        return map;
    }


    /**
     * 获取错误response, data为无
     * @param statusCode
     * @return
     */
    public static JSONObject errorResponse(int statusCode) {
        return errorResponse(null, statusCode);
    }

    /**
     * 获取错误response, data为架构含data的对象
     * @param data
     * @return
     */
    public static JSONObject errorResponse(JSONObject data, int statusCode) {
        return buildResponse(data, statusCode, getErrorMessage(statusCode));
    }

    /**
     * 获取标准response, data为架构含data的对象
     * @param data
     * @param statusCode
     * @return
     */
    public static JSONObject buildResponse(JSONObject data, int statusCode, String statusMessage) {
        // Example: data {"a":1}, status 0 and message "m" give
        // {"status":"0","message":"m","data":{"a":1}}; null data leaves "data" out.
        JSONObject json = buildStatus(statusCode, statusMessage);
        if (data != null) {
            try {
                json.put(KEY_DATA, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 获取编码后的response
     * @param data
     * @return
     */
    public static JSONObject buildEncodedResponse(JSONObject data, int statusCode,
                                                  String statusMessage) {
        JSONObject json = buildStatus(statusCode, statusMessage);
        if (data != null) {
            try {
                // "data" holds the percent-encoded JSON text as one string, not a nested object.
                // Uri.encode's second argument lists characters to leave unencoded, and these
                // letters, digits and '-' are unreserved anyway.
                json.put(KEY_DATA, Uri.encode(data.toString(), "UTF-8"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    //传对应状态码对应的内建message
    public static JSONObject buildEncodedResponse(JSONObject data, int statusCode) {
        return buildEncodedResponse(data, statusCode, getErrorMessage(statusCode));
    }

    /**
     * 获取Base64编码后的response
     * @param data
     * @return
     */
    public static JSONObject buildBase64Response(String data, int statusCode,
                                                 String statusMessage) {
        JSONObject json = buildStatus(statusCode, statusMessage);
        if (data != null) {
            try {
                // NO_WRAP keeps the Base64 of the UTF-8 bytes free of line breaks; an empty string
                // gives an empty "data".
                json.put(KEY_DATA, Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 获取状态码
     * @param statusCode
     * @return
     */
    public static JSONObject buildStatus(int statusCode, String message) {
        JSONObject json = new JSONObject();
        try {
            // A null message makes JSONObject.put drop the "message" key instead of storing a
            // null.
            json.put(KEY_STATUS, String.valueOf(statusCode));
            json.put(KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Codes 0, 101, 201, 202, 301, 302, 401, 402 and 403 each map to their own string resource;
     * any other code, e.g. 500, gets the same string as 201.
     */
    private static String getErrorMessage(int statusCode) {
        Context context = SchemeEnv.getAppContext();
        switch (statusCode) {
            case 0:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_ok);
            case 101:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_not_support);
            case 201:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_parse_fail);
            case 202:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_params_parse_fail);
            case 301:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_module_notfound);
            case 302:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_action_notfound);
            case 401:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_action_sec_check_fail);
            case 402:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_action_acl_check_fail);
            case 403:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_action_allow_close);
            default:
                return context.getString(ResourceIds.StringIds.united_scheme_err_message_parse_fail);
        }
    }

    /**
     * 根据状态码，封装session并回调
     * @param request
     * @param params
     * @param statusCode
     * @return
     */
    public static JSONObject respondWithCode(UnitedRequest request, SchemeParams params,
                                             int statusCode) {
        // With null params the bare error response is returned and no callback is sent.
        JSONObject response = errorResponse(statusCode);
        if (params == null) {
            return response;
        }
        return respond(request, params, response);
    }

    /**
     * 根据response回调
     * @param request
     * @param params
     * @param response
     * @return
     */
    public static JSONObject respond(UnitedRequest request, SchemeParams params,
                                     JSONObject response) {
        // Any null argument skips the callback and returns the response unchanged, null included.
        if (request == null || params == null || response == null) {
            return response;
        }
        // A status above 0 skips the callback when the path is null or starts, ignoring case, with
        // "/feed/iswebp": status "302" with path "/Feed/IsWebp" returns here. Status 0 or a
        // non-numeric status reads as 0 and goes on to the callback check.
        if (response.optInt(KEY_STATUS) > 0) {
            String path = params.getUri().getPath();
            if (path == null) {
                return response;
            }
            if (path.toLowerCase().startsWith("/feed/iswebp")) {
                return response;
            }
        }
        String callback = params.getParam("callback");
        //有callback或为CallbackRequest才回调
        if (!TextUtils.isEmpty(callback) || request instanceof CallbackRequest) {
            //若在上一个回调环节中已经回调，则这里不回调
            if (!params.isCallbackDone()) {
                // The mark is set as soon as sendCallback returns, even if the callback was only
                // posted and runs later.
                sendCallback(request, params, response.toString(), callback);
                params.markCallbackDone();
            }
        }
        return response;
    }

    public static void sendCallback(final UnitedRequest request, final SchemeParams params,
                                    final String response, final String callback) {
        // Off the main thread, the work is posted to a new Handler on the main looper, so
        // invokeCallback runs on the main thread in both branches.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doSendCallback(request, params, response, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doSendCallback(request, params, response, callback);

                }
            });
        }
    }

    private static void doSendCallback(UnitedRequest request, SchemeParams params,
                                       String response, String callback) {
        // A CallbackRequest proceeds even with an empty callback name. Any other request must be
        // non-null and have a nonempty callback; null is not a CallbackRequest, so a null request
        // returns here.
        if (!(request instanceof CallbackRequest)) {
            if (request == null || TextUtils.isEmpty(callback)) {
                return;
            }
        }
        if (params != null) {
            String paramsUri = params.getSourceUrl();
            String requestUri = request.getRequestUrl();
            if (!TextUtils.equals(getSchemeAuthority(paramsUri),
                    getSchemeAuthority(requestUri))) {
                return;
            }
        }
        request.invokeCallback(callback, response);
    }

    private static final String getSchemeAuthority(String uriString) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriString);
        } catch (Exception ignore) {
            return null;
        }
        // The parts are joined with no separator, and a missing part becomes the text "null", so a
        // relative "a/b" gives "nullnull". If parsing throws, null is returned, and two nulls
        // compare equal in TextUtils.equals.
        return uri.getScheme() + uri.getAuthority();
    }

    /**
     * 获取参数中的params
     * @param params
     * @return
     */
    public static JSONObject getParamsJson(SchemeParams params) {
        if (params == null) {
            return null;
        }
        // Null params, a missing or empty "params" value, or text that is not a JSON object, such
        // as "[1]", all give null.
        String paramString = params.getParam(KEY_PARAMS);
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }
        try {
            return new JSONObject(paramString);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isSchemeRequest(UnitedRequest request) {
        // instanceof is false for null, so only a SchemeVersioned request reporting version 1
        // passes.
        if (!(request instanceof SchemeVersioned)) {
            return false;
        }
        return ((SchemeVersioned)request).getVersion() == 1;
    }


}
