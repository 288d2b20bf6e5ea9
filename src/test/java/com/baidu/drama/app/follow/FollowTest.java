/*
 * Tests another user's page, an OtherActivity opened by scheme for uk U2, whose profile belongs to
 * Bob with a fan count that reads 12. Each test starts signed out with the last tap forgotten.
 * Tests sign in either with login() or through the login dialog, then tap the FollowView and check
 * its status (0 before following, 1 after), the fan count and the interact/follow requests. Error
 * answers leave the status as it was and show a toast, which toast() reads.
 */
package com.baidu.drama.app.follow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.ImageShowActivity;
import com.baidu.drama.app.my.MineActivityTest;
import com.baidu.drama.app.my.OtherActivity;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's page: following them (the request, the button and the fan count; login first when
 * needed), and their avatar shown large.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Runs before each test: clears the remembered last tap, signs out of both the account manager
     * and UserEntity, and sets Bob's profile answer, which the avatar test replaces.
     */
    @Before
    public void setUp() throws Exception {
        Screens.forgetLastTap();
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
        server.respond("user/profile", MineActivityTest.profile(0, "U2", "Bob", 0));
    }

    /**
     * Signs in through the account manager and then UserEntity, the same two places that setUp
     * signs out of.
     */
    private static void login() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
    }

    /**
     * Waits for the nickname to read Bob, which shows that the profile answer has been applied.
     */
    private OtherActivity openBob() {
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class,
                MineActivityTest.open("bddrama://author/other?uk=U2")).setup().get();
        TextView nick = other.findViewById(R.id.tv_nick);
        FakeApiServer.await(() -> "Bob".contentEquals(nick.getText()));
        return other;
    }

    private static String fans(OtherActivity other) {
        return ((TextView) other.findViewById(R.id.tv_fans_num)).getText().toString();
    }

    /**
     * Advances the main looper one second before each tap, so pending work settles and the taps
     * are spaced apart.
     */
    private static void click(FollowView button) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
    }

    /**
     * Returns null while no toast has been shown, so a wait on it keeps polling until one appears.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Following moves the fans from 12 to 13 and sends op_type 1 for U2. Unfollowing moves them
     * back to 12 and sends op_type 2 as the second recorded call.
     */
    @Test
    public void followThenUnfollowFromTheUsersPage() {
        login();
        server.respond("interact/follow", "{\"errno\":0}");
        OtherActivity other = openBob();
        assertEquals("U2", server.calls("user/profile").get(0).form.get("uk"));
        FollowView button = other.findViewById(R.id.tv_follow_status);
        assertEquals(0, button.getStatus());

        click(button);
        FakeApiServer.await(() -> button.getStatus() == 1);
        assertEquals("13", fans(other));
        assertEquals("U2", server.calls("interact/follow").get(0).form.get("uk"));
        assertEquals("1", server.calls("interact/follow").get(0).form.get("op_type"));

        click(button);
        FakeApiServer.await(() -> button.getStatus() == 0);
        assertEquals("12", fans(other));
        assertEquals("2", server.calls("interact/follow").get(1).form.get("op_type"));
    }

    /**
     * The signed-in user's key is set to U2 and then the user signs out, so opening U2 still
     * requests U2's profile, as another user's page.
     */
    @Test
    public void afterItsUserLogsOutTheirPageOpensAsAnotherUsersPage() {
        login();
        // the drawer's user info gives the signed-in user's key
        UserEntity.get().uk = "U2";
        UserEntity.get().logout();
        openBob();
        assertEquals("U2", server.calls("user/profile").get(0).form.get("uk"));
    }

    /**
     * Signed out, the tap shows a login dialog and sends nothing. Entering a name and confirming
     * signs the user in, and the follow then goes on by itself with exactly one request.
     */
    @Test
    public void loggedOutUserLogsInFirstAndTheFollowGoesOn() {
        server.respond("interact/follow", "{\"errno\":0}");
        OtherActivity other = openBob();
        FollowView button = other.findViewById(R.id.tv_follow_status);

        click(button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(server.calls("interact/follow").isEmpty());
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("carol");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(UserEntity.get().isLogin());
        FakeApiServer.await(() -> button.getStatus() == 1);
        assertEquals(1, server.calls("interact/follow").size());
    }

    /**
     * errno 1 leaves status 0 and 12 fans, even after an extra second. An answer that is not JSON
     * also keeps status 0 and shows the follow_failed toast.
     */
    @Test
    public void refusedOrFailedFollowKeepsTheStateAndTellsTheUser() {
        login();
        server.respond("interact/follow", "{\"errno\":1,\"errmsg\":\"no\"}");
        OtherActivity other = openBob();
        FollowView button = other.findViewById(R.id.tv_follow_status);

        click(button);
        FakeApiServer.await(() -> server.calls("interact/follow").size() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, button.getStatus());
        assertEquals("12", fans(other));

        server.respond("interact/follow", "not json");
        click(button);
        FakeApiServer.await(() -> other.getString(R.string.follow_failed).equals(toast()));
        assertEquals(0, button.getStatus());
    }

    /**
     * The big avatar URL is added next to the profile's empty avatar field. A tap starts
     * ImageShowActivity with that URL as userIcon, and showing that screen fetches pic/bob_big.jpg
     * from the fake server.
     */
    @Test
    public void aTapOnTheAvatarShowsItLarge() {
        String big = server.url() + "api/pic/bob_big.jpg";
        server.respond("user/profile", MineActivityTest.profile(0, "U2", "Bob", 0)
                .replace("\"avatar\":\"\"", "\"avatar\":\"\",\"big_avatar\":\"" + big + "\""));
        OtherActivity other = openBob();

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        other.findViewById(R.id.avatar_icon).performClick();
        Intent show = shadowOf(other).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(big, show.getStringExtra("userIcon"));
        Screens.visible(Robolectric.buildActivity(ImageShowActivity.class, show).setup().get());
        FakeApiServer.await(() -> !server.calls("pic/bob_big.jpg").isEmpty());
    }

    /**
     * errno 102001 signs the user out and shows the re-login hint, and the button stays
     * unfollowed.
     */
    @Test
    public void expiredSessionLogsOutAndAsksToLogInAgain() {
        login();
        server.respond("interact/follow", "{\"errno\":102001}");
        OtherActivity other = openBob();
        FollowView button = other.findViewById(R.id.tv_follow_status);

        click(button);
        FakeApiServer.await(() -> other.getString(R.string.re_login_hint).equals(toast()));
        assertFalse(UserEntity.get().isLogin());
        assertEquals(0, button.getStatus());
    }
}
