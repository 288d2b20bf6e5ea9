package common.share.lib.net.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives the result of a share request on the main thread: the body parsed as a JSON object or
 * array, or the failure with whatever body came back.
 */
public abstract class JsonResponseHandler extends Handler {

    public JsonResponseHandler() {
        super(Looper.getMainLooper());
    }

    protected abstract void onJsonObject(JSONObject response);

    protected abstract void onJsonArray(JSONArray response);

    protected abstract void onFailure(Throwable error, String errorResponse);

    /**
     * Parses body on the calling thread and posts the outcome; a body that is neither an object
     * nor an array is a failure.
     */
    void sendResponse(final String body) {
        final Object json;
        try {
            json = new JSONTokener(body).nextValue();
        } catch (Exception e) {
            sendFailure(e, body);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (json instanceof JSONObject) {
                    onJsonObject((JSONObject) json);
                } else if (json instanceof JSONArray) {
                    onJsonArray((JSONArray) json);
                } else {
                    onFailure(new IllegalStateException("not a json body"), body);
                }
            }
        });
    }

    void sendFailure(final Throwable error, final String body) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, body);
            }
        });
    }
}
