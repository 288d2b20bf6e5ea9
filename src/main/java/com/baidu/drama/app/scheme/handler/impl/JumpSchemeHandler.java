/*
 * Sends the sms login route through the registry's startActivity, so extras, flags, a request code
 * and animations of the scheme reach the login page.
 */
package com.baidu.drama.app.scheme.handler.impl;

import android.content.Context;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.scheme.core.SchemeHandlerRegistry;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.drama.app.login.SmsLoginActivity;

/**
 * bddrama://login/sms opens the phone number login directly.
 */
@DeepLinkRoute(host = "login", path = "/sms")
public class JumpSchemeHandler extends SchemeHandler {

    @Override
    public boolean handle(Context context, SchemeBuilder builder) {
        // False means the login page did not start.
        return SchemeHandlerRegistry.startActivity(context, SmsLoginActivity.class, builder);
    }
}
