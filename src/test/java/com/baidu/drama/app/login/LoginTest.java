/*
 * Drives login through the app's links under Robolectric. open launches a scheme link, checks
 * which activity the app asked to start, and builds that activity from the recorded intent.
 * phoneLogin chains the login page's phone button into the SMS page and submits a number there.
 * The tests check the signed-in state in UserEntity and SapiAuth, the login report sent to the
 * fake server, and reaching the same account across logins against a separate ApiServer. They also
 * check that pages close on back, on cancel or on a login elsewhere, and that a mini app is told
 * it is signed out.
 */
package com.baidu.drama.app.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.drama.Application;
import com.baidu.drama.app.follow.FollowRequests;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.my.FansActivity;
import com.baidu.drama.app.my.MineActivityTest;
import com.baidu.drama.app.news.NewsActivity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.swan.bridge.SwanLoginHostHolder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.views.SmsLoginView;
import com.pridatec.api.CommentApi;
import com.pridatec.model.CommentData;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login links: by phone number through the login page and its SMS view, again to the same account; leaving; login pages left open. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedOut() {
        // Both the account manager and the app's own user record are cleared, so no test inherits
        // a signed-in state from an earlier one.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    /** The activity the app starts for the link, started. */
    private static <T extends Activity> T open(String uri, Class<T> type) {
        SchemeLauncher.launchScheme(Application.get(), uri);
        // getNextStartedActivity takes the intent the launch recorded, and the class check fails
        // early if the link led somewhere else.
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in with the phone number through the login link's page and its SMS view; returns the SMS page. */
    private static SmsLoginActivity phoneLogin(String number) {
        LoginMainActivity main = open("bddrama://login", LoginMainActivity.class);
        main.findViewById(R.id.login_tel).performClick();
        Intent toSms = shadowOf(main).getNextStartedActivity();
        assertEquals(SmsLoginActivity.class.getName(), toSms.getComponent().getClassName());

        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class, toSms).setup().get();
        // The SMS view is read by child position: child 0 is cast as the number field and child 1
        // as the submit button, so a change in its layout order breaks these casts.
        SmsLoginView view = sms.findViewById(R.id.sms_login_view);
        ((EditText) view.getChildAt(0)).setText(number);
        ((Button) view.getChildAt(1)).performClick();
        return sms;
    }

    @Test
    public void phoneLoginSignsInThatAccountAndReportsIt() {
        server.respond("system/report", "{\"errno\":0}");
        SmsLoginActivity sms = phoneLogin("13800138000");

        // These checks run straight after the click with no wait, so the SMS sign-in has to be
        // complete when phoneLogin returns.
        assertTrue(UserEntity.get().isLogin());
        assertEquals("13800138000", SapiAuth.getDisplayName());
        assertEquals(UserEntity.get().uid, SapiAuth.getUid());
        assertTrue(sms.isFinishing());
        // The report goes out over the network, so the test polls until the fake server has
        // recorded one call before it reads that call's form.
        FakeApiServer.await(() -> server.calls("system/report").size() == 1);
        assertEquals("login", server.calls("system/report").get(0).form.get("report_type"));
        // Signed in, the login link opens nothing.
        SchemeLauncher.launchScheme(Application.get(), "bddrama://login");
        assertNull(shadowOf(Application.get()).getNextStartedActivity());
    }

    /**
     * Signing in again with the same number reaches the same account on the API server: what
     * another user did to it meanwhile is in its messages and fans.
     */
    @Test
    public void signingInAgainReachesTheSameAccountWithItsMessagesAndFans() throws Exception {
        // A separate API server is used so that all three logins below share one account store.
        // The finally block stops it even when a check fails.
        ApiServer api = new ApiServer().start(0);
        try {
            FakeApiServer.pointAppAt(api.url());
            phoneLogin("13700001111");
            // Index 0 holds A's comment and index 1 holds B's reply to it. An array is used
            // because the callbacks can only write to an element of an effectively final variable.
            CommentData.CommentItem[] posted = new CommentData.CommentItem[2];
            CommentApi.submitComment(null, "d1e1", "A's words", null, false, null, (item, reply) -> posted[0] = item);
            FakeApiServer.await(() -> posted[0] != null);
            UserEntity.get().logout();

            phoneLogin("13700002222");
            // B follows A through the uk the server returned on A's comment.
            FollowInfo toA = FollowInfo.parse(new JSONObject().put("uk", posted[0].getUk()));
            FollowRequests.toggleFollow(toA, new FollowRequests.FollowCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int errorCode, String error) {
                }
            });
            // Both callbacks are empty, so the test polls the follow state on toA until it shows
            // the follow as done.
            FakeApiServer.await(() -> toA.getAuthorInfo().getFollowInfo().isFans());
            CommentApi.submitComment(null, "d1e1", "B's reply", posted[0].getReplyId(), true, null,
                    (item, reply) -> posted[1] = item);
            FakeApiServer.await(() -> posted[1] != null);
            UserEntity.get().logout();

            // Logging in with A's number a second time must reach the same account, which should
            // now show B's reply and follow in its messages and B in its fans.
            phoneLogin("13700001111");
            NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                    MineActivityTest.open("bddrama://message/interactiveMessage")).setup().get();
            View list = news.findViewById(R.id.news_inner_recyclerview);
            FakeApiServer.await(() -> MineActivityTest.findText(list, "B's reply") != null);
            assertNotNull(MineActivityTest.findText(list, "关注了你"));
            Intent toFans = new Intent(Application.get(), FansActivity.class).putExtra("fans_info", posted[0].getUk());
            View fans = Robolectric.buildActivity(FansActivity.class, toFans).setup().get().getWindow().getDecorView();
            // The fans list is matched against the name the server returned with B's reply.
            FakeApiServer.await(() -> MineActivityTest.findText(fans, posted[1].getUname()) != null);
        } finally {
            api.stop();
        }
    }

    @Test
    public void leavingTheSmsLoginPageClosesItWithoutALogin() {
        // The SMS page has a link of its own, so it opens here without the main login page.
        SmsLoginActivity sms = open("bddrama://login/sms", SmsLoginActivity.class);
        sms.findViewById(R.id.back_view).performClick();

        assertTrue(sms.isFinishing());
        assertFalse(UserEntity.get().isLogin());
    }

    @Test
    public void aLoginPageLeftOpenClosesOnceTheUserLogsInElsewhere() {
        LoginMainActivity main = open("bddrama://login", LoginMainActivity.class);

        // A bare activity stands for some other screen that starts a login while the main login
        // page is still open.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        LoginFlow.startLogin(other, null);
        // The dialog's view is used as a text field, and the name typed there becomes the display
        // name checked below.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("dave");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A second of main-looper time lets the work posted after the login run, including closing
        // the page left open, before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(UserEntity.get().isLogin());
        assertEquals("dave", SapiAuth.getDisplayName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancellingRightAsTheLoginPageOpensClosesIt() {
        // With frames held back, the tap lands within the page's entrance animation.
        ShadowChoreographer.setPaused(true);
        LoginMainActivity main = open("bddrama://login", LoginMainActivity.class);
        main.findViewById(R.id.login_cancel).performClick();
        // Frames resume only after the tap, and the following second of looper time lets the
        // page's exit finish.
        ShadowChoreographer.setPaused(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(main.isFinishing());
    }

    @Test
    public void aMiniAppAskingForTheOpenSessionWhileSignedOutIsToldItFailed() throws Exception {
        String[] answer = new String[1];
        // The callback stores the raw JSON answer in answer[0], which is parsed right after the
        // call, so the callback has to run before the call returns.
        SwanLoginHostHolder.getLoginHostInstance().a("client", new ArrayList<>(), result -> answer[0] = result);
        assertEquals(SapiResult.RESULT_CODE_NOT_LOGGED_IN, new JSONObject(answer[0]).getInt("resultCode"));
    }
}
