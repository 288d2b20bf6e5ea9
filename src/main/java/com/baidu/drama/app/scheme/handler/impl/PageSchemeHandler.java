package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.login.launcher.LoginLauncher;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;

/**
 * bddrama://login opens the login page when the user is logged out. A logged-in user is left
 * where he is.
 */
@DeepLinkRoute(host = "login")
public class PageSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        if (UserEntity.get().isLogin()) {
            return false;
        }
        LoginLauncher.launch(context, null);
        return true;
    }
}
