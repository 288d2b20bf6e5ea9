/*
 * Turns HTTP JSON replies into ShareCallback events. An object carrying error_code becomes
 * onError, any other object becomes onComplete, arrays go to onJsonArray and transport failures
 * become onError. When a mediaType with a non-empty string form is set, it is added to the object
 * under mediatype first.
 */
package common.share;

import android.text.TextUtils;

import common.share.social.core.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.share.lib.net.http.JsonResponseHandler;

/**
 *
 * 返回json解析
 */
public class ShareJsonResponseHandler extends JsonResponseHandler {

    protected ShareCallback callback;
    protected String mUrl;
    protected MediaType mediaType;

    public ShareJsonResponseHandler(String mUrl, ShareCallback callback) {
        this.mUrl = mUrl;
        this.callback = callback;
    }

    public ShareJsonResponseHandler(MediaType mediaType, String mUrl, ShareCallback callback) {
        this(mUrl, callback);
        this.mediaType = mediaType;
    }

    @Override
    protected void onJsonObject(JSONObject response) {

        if (response.has("error_code")) {
            try {
                // getInt throws when error_code is not a number; that lands in the catch and
                // yields a generic error naming mUrl.
                int errorNo = response.getInt("error_code");

                if (mediaType != null && !TextUtils.isEmpty(mediaType.toString())) {
                    // Added before toString so that the error text sent to onError includes the
                    // media type.
                    response.put("mediatype", mediaType);
                }

                if (callback != null) {
                    callback.onError(new BaiduException(errorNo, response.toString()));
                }

            } catch (JSONException e) {
                if (callback != null) {
                    callback.onError(new BaiduException("response format for " + mUrl + " invalid"));
                }
            }


        } else {
            if (callback != null) {
                if (mediaType != null && !TextUtils.isEmpty(mediaType.toString()) && response != null) {
                    try {
                        response.put("mediatype", mediaType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onComplete(response);
            }
        }
    }

    @Override
    protected void onJsonArray(JSONArray response) {
        // Arrays pass through unchanged, with no error_code check and no mediatype.
        if (callback != null) {
            callback.onJsonArray(response);
        }
    }

    @Override
    protected void onFailure(Throwable ex, String error) {
        if (callback != null) {
            callback.onError(new BaiduException(ex));
        }
    }
}
