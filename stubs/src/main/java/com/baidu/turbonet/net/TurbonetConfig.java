// Stand-in for the TurboNet network engine's settings. The short names are the engine's own (as
// the app calls them); the stand-in keeps every value it is given, under the name it was set by.
package com.baidu.turbonet.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TurbonetConfig {
    final Map<String, Object> options = new HashMap<>();
    final JSONObject sections = new JSONObject();
    int requestTimeout;

    public void setRequestTimeout(int timeout) {
        requestTimeout = timeout;
    }

    public void iL(boolean value) {
        options.put("iL", value);
    }

    public void iM(boolean value) {
        options.put("iM", value);
    }

    public void iN(boolean value) {
        options.put("iN", value);
    }

    public void iO(boolean value) {
        options.put("iO", value);
    }

    public void ye(String value) {
        options.put("ye", value);
    }

    public void m(int first, int second) {
        options.put("m", new int[]{first, second});
    }

    /** Sets one option of a section, as in {"bdns": {"http_dns_start_delay": 0}}. */
    public void f(String section, String key, Object value) {
        try {
            JSONObject entries = sections.optJSONObject(section);
            if (entries == null) {
                entries = new JSONObject();
                sections.put(section, entries);
            }
            entries.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
