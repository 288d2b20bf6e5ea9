package com.baidu.drama.app.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.drama.app.login.launcher.LoginLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.views.SmsLoginView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in: by phone number through the login page and its SMS view; cancelling; login pages left open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedOut() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    @Test
    public void phoneLoginSignsInThatAccountAndReportsIt() {
        server.respond("system/report", "{\"errno\":0}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] heard = new boolean[1];
        LoginLauncher.launch(caller, new LoginCallback() {
            @Override
            public void onSuccess() {
                heard[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        Intent toLogin = shadowOf(caller).getNextStartedActivity();
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class, toLogin).setup().get();
        main.findViewById(R.id.login_tel).performClick();
        Intent toSms = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsLoginActivity.class.getName(), toSms.getComponent().getClassName());

        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, toSms).setup().get();
        SmsLoginView view = sms.findViewById(R.id.sms_login_view);
        ((EditText) view.getChildAt(0)).setText("13800138000");
        ((Button) view.getChildAt(1)).performClick();

        assertTrue(heard[0]);
        assertTrue(UserEntity.get().isLogin());
        assertEquals("13800138000", SapiAuth.getDisplayName());
        assertEquals(UserEntity.get().uid, SapiAuth.getUid());
        assertTrue(sms.isFinishing());
        FakeApiServer.await(() -> server.calls("system/report").size() == 1);
        assertEquals("login", server.calls("system/report").get(0).form.get("report_type"));
    }

    @Test
    public void cancellingTheLoginPageTellsTheCallerAndClosesIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] cancelled = new boolean[1];
        LoginLauncher.launch(caller, new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.login_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(cancelled[0]);
        assertTrue(main.isFinishing());
        assertFalse(UserEntity.get().isLogin());
    }

    @Test
    public void aLoginPageLeftOpenClosesOnceTheUserLogsInElsewhere() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginLauncher.launch(caller, null);
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFlow.startLogin(other, null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("dave");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(UserEntity.get().isLogin());
        assertEquals("dave", SapiAuth.getDisplayName());
        assertTrue(main.isFinishing());
    }
}
