package common.share.lib.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * The form fields of a share request, sent in the order they were put; putting a key again
 * replaces its value. Null values are left out.
 */
public class HttpRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    FormBody toFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
