// Stand-in for the search-box process IPC entry (com.baidu.searchbox.process.ipc, not served),
// under the name the app calls it by: runs a delegation in the main process, either inside an
// agent activity with a callback, or at once in the calling thread. This app has one process, so
// both run here.
package com.baidu.searchbox.process.ipc.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class c {
    public static final String EXTRA_DELEGATION = "ipc_delegation_class";
    public static final String EXTRA_PARAMS = "ipc_delegation_params";
    public static final String EXTRA_TOKEN = "ipc_delegation_token";

    private static final SparseArray<a_2> CALLBACKS = new SparseArray<>();
    private static int nextToken = 1;

    /** Starts agent, which runs delegation with params and then calls callback. */
    public static void a(Activity activity, Class<? extends Activity> agent,
                         Class<? extends com.baidu.searchbox.process.ipc.a.a.a_2> delegation,
                         Bundle params, a_2 callback) {
        int token;
        synchronized (CALLBACKS) {
            token = nextToken++;
            CALLBACKS.put(token, callback);
        }
        Intent intent = new Intent(activity, agent);
        intent.putExtra(EXTRA_DELEGATION, delegation.getName());
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_TOKEN, token);
        activity.startActivity(intent);
    }

    /** Runs delegation at once, without an activity, and returns its result. */
    public static b_2 a(Context context, Class<? extends com.baidu.searchbox.process.ipc.a.a.a_2> delegation, Bundle params) {
        try {
            com.baidu.searchbox.process.ipc.a.a.a_2 instance = delegation.newInstance();
            boolean done = instance.run(null, params);
            return new b_2(done, instance.cLb);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return new b_2(false, null);
        }
    }

    /** The callback registered under token, removed from the registry; null if none. */
    public static a_2 takeCallback(int token) {
        synchronized (CALLBACKS) {
            a_2 callback = CALLBACKS.get(token);
            CALLBACKS.remove(token);
            return callback;
        }
    }
}
