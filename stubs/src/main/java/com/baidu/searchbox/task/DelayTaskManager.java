// Stand-in for the search-box delay task runner (com.baidu.searchbox.task, not served): runs the
// tasks deferred after start-up once the app has stayed in front for the given delay. The app
// registers no such task, so a run has nothing to do.
package com.baidu.searchbox.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DelayTaskManager {
    private static final DelayTaskManager INSTANCE = new DelayTaskManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runTasks = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static DelayTaskManager getInstance() {
        return INSTANCE;
    }

    /** Schedules the run delayMillis from now, replacing a run already scheduled. */
    public static void schedule(Context context, long delayMillis) {
        INSTANCE.handler.removeCallbacks(INSTANCE.runTasks);
        INSTANCE.handler.postDelayed(INSTANCE.runTasks, delayMillis);
    }

    /** Drops a scheduled run. */
    public void cancel() {
        handler.removeCallbacks(runTasks);
    }
}
