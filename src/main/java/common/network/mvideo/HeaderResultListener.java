package common.network.mvideo;

import java.util.Map;

/**
 * Gets only the filtered headers, after onSuccess; never called on failure.
 */
public interface HeaderResultListener extends ResultListener {
    void onHeaders(Map<String, String> headers);
}
