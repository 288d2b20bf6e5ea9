package com.baidu.drama.app.login.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginMainActivity;
import com.baidu.drama.app.login.LoginManager;

/**
 * Opens the login page. The callback hears how that login ends; from an activity the page is
 * opened for request 1001, which answers RESULT_OK after a login.
 */
public class LoginLauncher {

    public static final int REQUEST_LOGIN = 1001;

    public static void launch(Context context, LoginCallback callback) {
        if (context == null) {
            return;
        }
        LoginManager.setPendingCallback(callback);
        Intent intent = new Intent(context, LoginMainActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
