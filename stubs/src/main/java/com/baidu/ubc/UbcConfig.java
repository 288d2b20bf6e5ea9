// Stand-in for the UBC log SDK's cloud config: the event settings that the cloud-control service
// sends, read by parseConfig.
package com.baidu.ubc;

import org.json.JSONObject;

import java.util.Iterator;

public class UbcConfig {
    private final String sign;
    private final JSONObject data;
    private int eventCount;

    public UbcConfig(String sign, JSONObject data) {
        this.sign = sign;
        this.data = data;
    }

    /** Counts the configured events (the data's entries). */
    public void parseConfig() {
        int count = 0;
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); keys.next()) {
                count++;
            }
        }
        eventCount = count;
    }

    int getEventCount() {
        return eventCount;
    }
}
