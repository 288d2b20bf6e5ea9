/*
 * Startup task push, priority 1, that initialises the push configuration singleton with the
 * application instance.
 */
package com.baidu.drama.app.startup.tasks;

import com.baidu.drama.Application;
import com.baidu.drama.app.push.config.PushConfig;

public class PushTask extends com.baidu.drama.app.startup.StartupTask {

    @Override
    public void execute() {
        PushConfig.getInstance().init(Application.getInstance());
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getName() {
        return "push";
    }
}
