/*
 * Startup task, priority 1, that creates the UserEntity singleton early and fixes its cached login
 * status through isLogin.
 */
package com.baidu.drama.app.startup.tasks;

import com.baidu.drama.app.login.UserEntity;

public class UserEntityTask extends com.baidu.drama.app.startup.StartupTask {
    @Override
    public String getName() {
        return "UserEntity";
    }

    @Override
    public void execute() {
        // 提前初始化单例
        UserEntity.get().isLogin();
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
