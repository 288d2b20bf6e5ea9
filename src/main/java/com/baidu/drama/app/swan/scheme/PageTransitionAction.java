/*
 * Handles the /swanAPI/pageTransition scheme action. It validates the JSON params, answers the
 * request at once with code 0, and finishes the work asynchronously. Once the swanApp.aUy().b
 * callback fires and c.b accepts its result, dispatchTransition builds a URL from authority, path,
 * module, action and the scheme object. openScheme then hands that URL to
 * SwanSchemeDelegateActivity through the bundle key "scheme". That activity's boolean "result"
 * comes back to the launch callback, which reports 0 or 1001 through the callback name kept in the
 * static mCallback.
 */
package com.baidu.drama.app.swan.scheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.h.f;
import com.baidu.searchbox.h.util.SchemeUtils;
import com.baidu.searchbox.process.ipc.a.b_2;
import com.baidu.searchbox.process.ipc.agent.activity.MainProcessDelegateActivity;
import com.baidu.searchbox.unitedscheme.SchemeEnv;
import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.UnitedRequest;
import com.baidu.swan.apps.at.v;
import com.baidu.swan.apps.runtime.e;
import com.baidu.swan.apps.scheme.actions.aa;
import com.baidu.swan.apps.scheme.j;
import com.baidu.swan.apps.setting.oauth.c;
import com.baidu.swan.apps.setting.oauth.h;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PageTransitionAction extends aa {

    /**
     * Static, so every instance shares it; the asynchronous launch callback reads it here rather
     * than receiving it as an argument.
     */
    private static String mCallback;
    /**
     * Scheme head plus "://", the start of every URL that buildSchemeUrl returns.
     */
    private static String schemePrefix = SchemeEnv.getSchemeHead() + "://";

    PageTransitionAction(j dispatcher) {
        super(dispatcher, "/swanAPI/pageTransition");
    }


    @Override
    public boolean a(final Context context, SchemeParams params, final UnitedRequest request, e swanApp) {


        // A validation failure sets a 201 status on params and returns false, so nothing is
        // dispatched.
        if (swanApp == null) {
            params.result = SchemeUtils.buildStatus(201, "null swanApp");
            return false;
        }

        final String paramsStr = params.getParam("params");
        if (TextUtils.isEmpty(paramsStr)) {
            params.result = SchemeUtils.buildStatus(201, "params is null");
            return false;
        }

        JSONObject params_json = v.parseString(paramsStr);
        mCallback = params_json.optString("");

        if (TextUtils.isEmpty(mCallback)) {
            params.result = SchemeUtils.errorResponse(201);
            return false;
        }

        final String authority = params_json.optString("authority");
        final String path = params_json.optString("path");
        final String module = params_json.optString("module", "");
        final String action = params_json.optString("action");
        JSONObject scheme_json = params_json.optJSONObject("scheme");
        if (scheme_json == null) {
            params.result = SchemeUtils.errorResponse(201);
            return false;
        }
        // launchMode "standard" is added to every forwarded scheme object, so the object always
        // has at least one pair and the trailing "&" trim in buildSchemeUrl has a character to
        // drop.
        try {
            scheme_json.put("launchMode", "standard");
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        final String schemeJson = scheme_json.toString();
        // The transition runs only inside this callback; when c.b rejects authResult, c.a is given
        // the request and mCallback, and dispatch stops.
        swanApp.aUy().b(context, "mapp_i_baiduapp_page_trans", new com.baidu.swan.apps.at.e.b<h>() {
            @Override
            public void am(h authResult) {
                if (!c.b(authResult)) {
                    c.a(authResult, request, mCallback);
                    return;
                }
                dispatchTransition(context, authority, path, module, action, schemeJson, request);
            }
        });

        // Code 0 here only acknowledges the call; the launch outcome arrives later through
        // mCallback.
        SchemeUtils.respondWithCode(request, params, 0);
        return true;
    }

    private void dispatchTransition(Context context, String authority, String path, String module,
                                    String action, String schemeJson, UnitedRequest request) {
        // A null context or empty scheme JSON drops the transition, and the request then gets no
        // further callback.
        if (!TextUtils.isEmpty(schemeJson) && context != null) {
            String schemeUrl = buildSchemeUrl(authority, path, module, action, schemeJson);
            openScheme(context, schemeUrl, request);
        }
    }


    private static String buildSchemeUrl(String authority, String path,
                                         String module, String action, String schemeJson) {

        if (TextUtils.isEmpty(schemeJson)) {
            return null;
        }

        StringBuilder encodeParams = new StringBuilder();
        try {
            // Each key and value is URL-encoded and joined as k=v&, with values converted by
            // toString so nested objects travel as JSON text; an empty key or a parse error
            // returns null instead.
            JSONObject jsonObject = new JSONObject(schemeJson);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                String value = jsonObject.opt(key).toString();
                encodeParams.append(Uri.encode(key) + "=" + Uri.encode(value) + "&");
            }
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return null;
        }


        if (!TextUtils.isEmpty(action)) {
            action = "" + action;
        }

        // An empty module stays empty; any other module gains a leading "/".
        module = TextUtils.equals(module, "") ? "" : "/" + module;

        // An explicit path wins; otherwise path is module followed by action, e.g. module "video"
        // with empty action gives "/video".
        if (TextUtils.isEmpty(path)) {
            path = module + action;
        }

        String schemeUrl = schemePrefix;

        if (TextUtils.isEmpty(path)) {
            if (!TextUtils.isEmpty(authority)) {
                schemeUrl += Uri.encode(authority);
            }
        } else {
            // substring drops the first character, so path must start with "/", and encoding keeps
            // "/" separators: authority "swan" with path "/video/list" gives prefix +
            // "swan/video/list?" + params.
            String subPath = Uri.encode(path.substring(1, path.length()), "/");
            if (TextUtils.isEmpty(authority)) {
                schemeUrl += subPath;
            } else {
                schemeUrl += Uri.encode(authority) + "/" + subPath;
            }
        }
        // Removes the "&" left after the last pair.
        encodeParams = new StringBuilder(encodeParams.substring(0, encodeParams.length() - 1));
        String encodeSchemeUrl = schemeUrl + "?" + encodeParams.toString();
        if (DEBUG) {
            Log.i("VeloceHostImpl", "encodeParams: " + encodeParams.toString());
        }
        return encodeSchemeUrl;
    }


    private static void openScheme(Context context, String schemeUrl, UnitedRequest request) {
        if (TextUtils.isEmpty(schemeUrl) || context == null) {
            return;
        }
        // When tryOpenScheme reports false, f.H is given the URL with the same context.
        boolean started = tryOpenScheme(context, schemeUrl, request);
        if (!started) {
            f.H(context, schemeUrl);
        }
    }

    private static boolean tryOpenScheme(Context context, String scheme, UnitedRequest request) {
        if (TextUtils.isEmpty(scheme) || context == null) {
            return false;
        }

        try {
            return launchProcessScheme(context, scheme, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static boolean launchProcessScheme(Context context, String scheme, final UnitedRequest request) {
        // "scheme" is the key that SwanSchemeDelegateActivity reads back.
        Bundle bundle = new Bundle();
        bundle.putString("scheme", scheme);

        // The context is cast to Activity, so any other Context throws ClassCastException, which
        // tryOpenScheme catches.
        com.baidu.searchbox.process.ipc.a.c.a((Activity) context,
                MainProcessDelegateActivity.class,
                SwanSchemeDelegateActivity.class,
                bundle,
                new com.baidu.searchbox.process.ipc.a.a_2() {

                    @Override
                    public void a(b_2 launchResult) {
                        if (request == null) {
                            return;
                        }

                        // Code 0 is sent only when apU() is true and the "result" flag in cLb is
                        // true, a missing flag counting as false; any other outcome sends 1001.
                        if (launchResult.apU() && launchResult.cLb.getBoolean("result")) {
                            request.invokeCallback(mCallback, SchemeUtils.errorResponse(0).toString());
                        } else {
                            request.invokeCallback(mCallback, SchemeUtils.errorResponse(1001).toString());
                        }
                    }
                });
        return true;
    }
}
