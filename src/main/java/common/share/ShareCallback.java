/*
 * Receives a share or request outcome: completion with or without JSON, an array, an error or
 * cancellation.
 */
package common.share;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用回调
 */
public interface ShareCallback {
    void onComplete();

    void onComplete(JSONObject o);

    void onJsonArray(JSONArray response);

    void onError(BaiduException error);

    void onCancel();
}
