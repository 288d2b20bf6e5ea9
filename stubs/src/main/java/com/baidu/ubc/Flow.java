// Stand-in for the UBC log SDK's flow: one timed log (a page stay, a playback), with named slots
// timed inside it. The stand-in keeps the times and the value; nothing is uploaded.
package com.baidu.ubc;

import android.os.SystemClock;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Flow {
    final String id;
    final JSONObject value;
    final long startTime = SystemClock.elapsedRealtime();
    final Map<String, long[]> slots = new LinkedHashMap<>();
    String endValue;
    long endTime;
    boolean cancelled;

    Flow(String id, JSONObject value) {
        this.id = id;
        this.value = value;
    }

    /** Drops the flow: it is not ended or logged. */
    public void cancel() {
        cancelled = true;
    }
}
