/*
 * Wraps the UBC statistics manager: single events get a session id stamped into their ext before
 * sending, and flows are tracked from begin to end. beginFlow stores each flow with its LogEvent
 * in a shared concurrent map; endFlow looks that event up, sends it as the duration value and
 * removes the entry, while endFlowWithValue sends a caller-given event instead. Each entry point
 * fetches the manager on first need, and the session id is the timestamp from the last
 * resetSessionTime call, 0 until then.
 */
package common.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.ubc.Flow;
import com.baidu.ubc.UBCManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ubc统计封装
 */
public class UbcLog {
    // flow与其统计内容的映射，在flow结束时取出内容并移除
    private static Map<Flow, LogEvent> flowPages;
    private static UBCManager ubcManager;
    private static long sessionTime = 0L;
    /**
     * Null means not yet checked; once checkDebuggable sets it, it is never recomputed.
     */
    private static Boolean debuggable;

    static {
        flowPages = new ConcurrentHashMap<>();
    }

    /**
     * 检查应用是否为debug包
     *
     * @param context 上下文
     */
    public static void checkDebuggable(Context context) {
        if (debuggable == null) {
            // True only when application info exists and has the debuggable flag bit set.
            debuggable = context.getApplicationInfo() != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static long getSessionId() {
        return sessionTime;
    }

    public static void resetSessionTime() {
        // Milliseconds since the epoch; returned as the sid, so events sent before the first reset
        // carry sid "0".
        sessionTime = System.currentTimeMillis();
    }

    /**
     * 普通U值统计
     *
     * @param eventId id
     * @param event   内容
     */
    public static void onEvent(String eventId, LogEvent event) {
        if (TextUtils.isEmpty(eventId) || event == null) {
            return;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        if (event != null) {
            JSONObject ext = event.getExt();
            if (ext != null) {
                try {
                    // The sid is stored as a string, e.g. sessionTime 12345 gives sid "12345".
                    ext.put("sid", String.valueOf(getSessionId()));
                } catch (JSONException ignored) {
                }
            } else {
                ext = new JSONObject();
                try {
                    ext.put("sid", String.valueOf(getSessionId()));
                } catch (JSONException ignored) {
                }
                // A missing ext is created here, so every event sent through onEvent carries a
                // sid.
                event.setExt(ext);
            }
        }
        ubcManager.onEvent(eventId, event);
    }

    /**
     * 开启统计流程
     *
     * @param eventId 事件名称
     * @param event        内容
     */
    public static Flow beginFlow(String eventId, LogEvent event) {
        if (event == null) {
            return null;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        if (event != null) {
            JSONObject ext = event.getExt();
            // Unlike onEvent, a null ext stays null here, so the flow starts without a sid;
            // toJsonString can only refresh an existing one.
            if (ext != null) {
                try {
                    ext.put("sid", String.valueOf(getSessionId()));
                } catch (JSONException ignored) {

                }
            }
        }
        Flow flow = ubcManager.beginFlow(eventId, event);
        // This mapping lets endFlow find the event later; a flow that is never ended through this
        // class keeps its entry.
        flowPages.put(flow, event);
        return flow;
    }

    /**
     * 记录flow的某个端的开始（可能是一个页面，或者节点）
     * 返回值为当前flow，key为null时返回null。
     * @param flow 页面flow
     * @param key  节点key
     */
    public static Flow flowStartSlot(Flow flow, String key) {
        // A null key returns null instead of the flow, so callers that chain on the result must
        // handle that.
        if (key == null) {
            return null;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        ubcManager.flowStartSlot(flow, key, null);
        return flow;
    }

    /**
     * 记录flow的某个端的结束（可能是一个页面，或者节点）
     * @param flow 页面flow
     * @param key  节点key
     */
    public static void flowEndSlot(Flow flow, String key) {
        if (key == null) {
            return;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        ubcManager.flowEndSlot(flow, key);
    }

    /**
     * flow结束
     * （统计运行耗时）
     * @param flow 页面flow
     */
    public static void endFlow(Flow flow) {
        if (flow == null) {
            return;
        }
        // Flows not begun through beginFlow, or already ended, have no entry and are ignored.
        LogEvent event = flowPages.get(flow);
        if (event == null) {
            return;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        // The stored event is serialized, with its sid refreshed, before the flow is closed and
        // its entry dropped.
        ubcManager.flowSetValueWithDuration(flow, toJsonString(event));
        ubcManager.flowEnd(flow);
        flowPages.remove(flow);
    }

    /**
     * flow结束并附带文本信息
     * （统计运行耗时，相比较endFlow多携带一次文本信息）
     *
     * @param flow  flow
     * @param event 文本信息
     */
    public static void endFlowWithValue(Flow flow, LogEvent event) {
        if (flow == null) {
            return;
        }
        if (ubcManager == null) {
            ubcManager = (UBCManager) com.baidu.pyramid.runtime.service.c.a(UBCManager.SERVICE_REFERENCE);
        }
        // The given event takes the place of the one stored by beginFlow, which is only removed
        // from the map, not sent.
        ubcManager.flowSetValueWithDuration(flow, toJsonString(event));
        ubcManager.flowEnd(flow);
        flowPages.remove(flow);
    }

    private static String toJsonString(LogEvent event) {
        JSONObject ext = event.getExt();
        if (ext != null) {
            try {
                // Only a sid of "0", written before any session reset, is replaced with the
                // current session; a missing sid makes getString throw, which is swallowed, so the
                // key stays absent.
                if (TextUtils.equals(ext.getString("sid"), "0")) {
                    ext.put("sid", String.valueOf(getSessionId()));
                }

            } catch (JSONException ignored) {
            }
        }
        return event.toString();
    }

    /**
     * 该方法不再维护和使用
     *
     * @param context   上下文
     * @param eventJson 内容
     */
    @Deprecated
    public static void logDeprecated(Context context, JSONObject eventJson, boolean deduplict, boolean flush) {
        if (context == null || eventJson == null) {
            return;
        }
    }
}
