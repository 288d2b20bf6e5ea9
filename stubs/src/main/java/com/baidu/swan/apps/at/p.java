// Stand-in for the mini-app engine's executor (com.baidu.swan, not served), under the name the app
// calls it by: runs a task on a background thread.
package com.baidu.swan.apps.at;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class p {
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    /** Runs task on a background thread named name. */
    public static void e(final Runnable task, final String name) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String oldName = thread.getName();
                thread.setName(name);
                try {
                    task.run();
                } finally {
                    thread.setName(oldName);
                }
            }
        });
    }
}
