/*
 * Wraps a ShareCallback so that each of its five events first finishes the given Activity and only
 * then goes on to the wrapped callback. The activity is already closing when the delegate runs,
 * and a null delegate makes the wrapper just close it.
 */
package common.share;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * share回调
 */
public class ActivityFinishCallback implements ShareCallback {

    private ShareCallback callback;
    private Activity activity;

    /**
     * activity must be non-null, because every event calls finish on it without a check; callback
     * may be null.
     */
    public ActivityFinishCallback(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onError(BaiduException error) {
        activity.finish();
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onComplete() {
        activity.finish();
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onJsonArray(JSONArray response) {
        activity.finish();
        if (callback != null) {
            callback.onJsonArray(response);
        }
    }

    @Override
    public void onComplete(JSONObject o) {
        activity.finish();
        if (callback != null) {
            callback.onComplete(o);
        }
    }

    @Override
    public void onCancel() {
        activity.finish();
        if (callback != null) {
            callback.onCancel();
        }
    }
}
