// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): one scheme being handled: its URI and query parameters, whether its callback was sent,
// and the result a handler sets. The framework makes these; no scheme is dispatched to it here.
package com.baidu.searchbox.unitedscheme;

import android.net.Uri;

import org.json.JSONObject;

public class SchemeParams {
    private Uri uri;
    private String sourceUrl;
    private boolean callbackDone;
    /** The result a handler leaves for the sender, if any. */
    public JSONObject result;

    public Uri getUri() {
        return uri;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /** A query parameter of the scheme, or null. */
    public String getParam(String key) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    public boolean isCallbackDone() {
        return callbackDone;
    }

    public void markCallbackDone() {
        callbackDone = true;
    }
}
