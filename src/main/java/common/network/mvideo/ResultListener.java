/*
 * Receives the parsed JSON reply, or the exception that stopped the request.
 */
package common.network.mvideo;

import org.json.JSONObject;

public interface ResultListener {
    void onSuccess(JSONObject response);

    void onFailure(Exception error);
}
