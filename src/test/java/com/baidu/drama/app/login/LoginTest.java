package com.baidu.drama.app.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.drama.Application;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login links: by phone number through the login page and its SMS view; leaving; login pages left open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedOut() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    /** The activity the app starts for the link, started. */
    private static <T extends Activity> T open(String uri, Class<T> type) {
        SchemeLauncher.launchScheme(Application.get(), uri);
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void phoneLoginSignsInThatAccountAndReportsIt() {
        server.respond("system/report", "{\"errno\":0}");
        LoginMainActivity main = open("bddrama://login", LoginMainActivity.class);
        main.findViewById(R.id.login_tel).performClick();
        Intent toSms = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsLoginActivity.class.getName(), toSms.getComponent().getClassName());

        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, toSms).setup().get();
        SmsLoginView view = sms.findViewById(R.id.sms_login_view);
        ((EditText) view.getChildAt(0)).setText("13800138000");
        ((Button) view.getChildAt(1)).performClick();

        assertTrue(UserEntity.get().isLogin());
        assertEquals("13800138000", SapiAuth.getDisplayName());
        assertEquals(UserEntity.get().uid, SapiAuth.getUid());
        assertTrue(sms.isFinishing());
        FakeApiServer.await(() -> server.calls("system/report").size() == 1);
        assertEquals("login", server.calls("system/report").get(0).form.get("report_type"));
        // Signed in, the login link opens nothing.
        SchemeLauncher.launchScheme(Application.get(), "bddrama://login");
        assertNull(shadowOf(Application.get()).getNextStartedActivity());
    }

    @Test
    public void leavingTheSmsLoginPageClosesItWithoutALogin() {
        SmsLoginActivity sms = open("bddrama://login/sms", SmsLoginActivity.class);
        sms.findViewById(R.id.back_view).performClick();

        assertTrue(sms.isFinishing());
        assertFalse(UserEntity.get().isLogin());
    }

    @Test
    public void aLoginPageLeftOpenClosesOnceTheUserLogsInElsewhere() {
        LoginMainActivity main = open("bddrama://login", LoginMainActivity.class);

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
