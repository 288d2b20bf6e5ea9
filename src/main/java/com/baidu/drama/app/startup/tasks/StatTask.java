/*
 * Startup task that does nothing in a process whose name contains veloce. Elsewhere it starts
 * analytics logging at once and defers XrayManager until CrashHandler runs the callback given to
 * installWhenReady.
 */
package com.baidu.drama.app.startup.tasks;

import com.baidu.drama.Application;
import com.baidu.drama.CrashHandler;
import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.config.xray.XrayManager;
import com.baidu.hao123.framework.utils.ProcessUtils;

public class StatTask extends com.baidu.drama.app.startup.StartupTask {

    @Override
    public void execute() {
        if (!isVeloceProcess()) {
            // applog 初始化
            AppLog.initAnalytics(Application.getInstance());

            CrashHandler.installWhenReady(new Runnable() {
                @Override
                public void run() {
                    reportConfig();
                }
            });
        }
    }

    private void reportConfig() {
        // The process is checked again because this runs later from the deferred callback, apart
        // from execute.
        if (!isVeloceProcess()) {
            XrayManager.start(Application.getInstance());
        }
    }

    private boolean isVeloceProcess() {
        String processName = ProcessUtils.getProcessName(Application.getInstance());
        // Case-insensitive substring match, so a process named app:Veloce counts.
        return processName.toLowerCase().contains("veloce");
    }

    @Override
    public String getName() {
        return "Stat";
    }
}
