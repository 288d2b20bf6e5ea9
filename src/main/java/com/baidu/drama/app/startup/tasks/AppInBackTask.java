/*
 * Startup task AppInBack, priority 1, that initialises AppInBackManager.
 */
package com.baidu.drama.app.startup.tasks;

import com.baidu.drama.AppInBackManager;

public class AppInBackTask extends com.baidu.drama.app.startup.StartupTask {
    @Override
    public String getName() {
        return "AppInBack";
    }

    @Override
    public void execute() {
        AppInBackManager.getInstance().init();
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
