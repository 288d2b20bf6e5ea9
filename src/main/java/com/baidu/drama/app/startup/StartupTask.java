package com.baidu.drama.app.startup;

/**
 * One piece of work that Application runs once at start. Tasks run in descending priority;
 * tasks of equal priority keep the order in which Application lists them.
 */
public abstract class StartupTask {

    public static final int PRIORITY_DEFAULT = 0;

    /**
     * Name used in the log when the task fails.
     */
    public abstract String getName();

    public abstract void execute();

    public int getPriority() {
        return PRIORITY_DEFAULT;
    }
}
