package common.share.lib.net.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

/**
 * The share requests still in flight, by the context that started them, so that a screen can
 * cancel its own requests and the share session can drop all of them.
 */
public class CacheManager {
    private static final Map<Context, List<Call>> calls = new WeakHashMap<>();

    public static synchronized void add(Context context, Call call) {
        List<Call> list = calls.get(context);
        if (list == null) {
            list = new ArrayList<>();
            calls.put(context, list);
        }
        list.add(call);
    }

    public static synchronized void remove(Context context, Call call) {
        List<Call> list = calls.get(context);
        if (list != null) {
            list.remove(call);
        }
    }

    /**
     * Cancels and forgets the requests of context.
     */
    public static synchronized void cancel(Context context) {
        List<Call> list = calls.remove(context);
        if (list != null) {
            for (Call call : list) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels and forgets every request.
     */
    public static synchronized void clean() {
        for (List<Call> list : calls.values()) {
            for (Call call : list) {
                call.cancel();
            }
        }
        calls.clear();
    }
}
