package com.baidu.drama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.splash.SplashActivity;
import com.baidu.drama.testing.FakeApiServer;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app as Android does (its Application, then the launcher activity)
 * under Robolectric, against the API server replacement (stubs/, apiserver) that it starts on the
 * loopback (or the one that -Dapi.server names) and points the app's `server_host` setting at;
 * follows the screens the app opens, and
 * prints what each one shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // -Dapi.server=URL points the app at a server already running; else one is started here.
        String url = System.getProperty("api.server");
        if (url == null) {
            url = new ApiServer().start(0).url();
        }
        FakeApiServer.pointAppAt(url);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 3; screen++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view, String indent) {
        for (String text : Screens.texts(view)) {
            System.out.println(indent + text);
        }
    }
}
