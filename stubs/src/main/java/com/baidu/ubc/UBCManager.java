// Stand-in for the UBC log SDK's manager (statistics upload), found through the Pyramid service
// registry. It records events and flows in the log at debug level and uploads nothing.
package com.baidu.ubc;

import android.os.SystemClock;
import android.util.Log;

import com.baidu.pyramid.runtime.service.ServiceManager;
import com.baidu.pyramid.runtime.service.ServiceReference;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UBCManager {
    private static final String TAG = "UBC";
    public static final ServiceReference SERVICE_REFERENCE = new ServiceReference("ubc", "UBC");

    static {
        ServiceManager.registerService(SERVICE_REFERENCE, new UBCManager());
    }

    private final List<UbcConfig> configs = new ArrayList<>();

    public void onEvent(String id, JSONObject value) {
        Log.d(TAG, "event " + id + " " + value);
    }

    public Flow beginFlow(String id, JSONObject value) {
        return new Flow(id, value);
    }

    public void flowStartSlot(Flow flow, String slot, JSONObject option) {
        if (flow == null || slot == null) {
            return;
        }
        synchronized (flow) {
            flow.slots.put(slot, new long[]{SystemClock.elapsedRealtime(), 0});
        }
    }

    public void flowEndSlot(Flow flow, String slot) {
        if (flow == null || slot == null) {
            return;
        }
        synchronized (flow) {
            long[] times = flow.slots.get(slot);
            if (times != null && times[1] == 0) {
                times[1] = SystemClock.elapsedRealtime();
            }
        }
    }

    public void flowSetValueWithDuration(Flow flow, String value) {
        if (flow != null) {
            flow.endValue = value;
        }
    }

    public void flowEnd(Flow flow) {
        if (flow == null || flow.cancelled || flow.endTime != 0) {
            return;
        }
        flow.endTime = SystemClock.elapsedRealtime();
        Log.d(TAG, "flow " + flow.id + " " + (flow.endTime - flow.startTime) + "ms "
                + (flow.endValue != null ? flow.endValue : flow.value));
    }

    public void registerConfig(UbcConfig config, boolean switchThreadNow, ConfigRegisterCallback callback) {
        synchronized (configs) {
            configs.add(config);
        }
        if (callback != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("count", config.getEventCount());
            } catch (Exception ignored) {
            }
            callback.onRegistered(result);
        }
    }
}
