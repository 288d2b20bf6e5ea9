/*
 * Process-wide holder for the activity-task string that SchemeBuilder pulls from a scheme's
 * "params" JSON; the single lazily created instance keeps only the latest value.
 */
package com.baidu.drama.app.scheme;

public class ActivityTaskStore {
    private static ActivityTaskStore instance = null;
    private String activityTask = "";

    public static ActivityTaskStore getInstance() {
        if (instance == null) {
            synchronized (ActivityTaskStore.class) {
                if (instance == null) {
                    instance = new ActivityTaskStore();
                }
            }
        }
        return instance;
    }

    public void setActivityTask(String activityTask) {
        this.activityTask = activityTask;
    }
}
