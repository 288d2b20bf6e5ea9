/*
 * Signs in as uk U1 with a faked profile answer, then checks the fan and follow lists the own page
 * leads to. tapOnOwnPage opens the own page, waits for the nickname, taps a counter and returns
 * the intent that tap starts, which each test builds into an activity. The fans test checks the
 * list request's uk and page number, follows a fan back from its row and waits for the row to show
 * the new status, then opens that fan's page. The follow test checks a row's name and description.
 * The last test opens the fans page directly on an empty list and looks for the no-fans tip.
 */
package com.baidu.drama.app.my;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The fan and follow lists the own page opens: their rows, following back from a row, the empty tip. */
@RunWith(RobolectricTestRunner.class)
public class FansFollowListTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedIn() throws Exception {
        // Resets the last counted tap, whose time comes from an earlier test's clock, before this
        // test taps its counters.
        Screens.forgetLastTap();
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        // U1 is also the uk in the profile answer and in the own-page link, and the uk the list
        // requests are checked to send.
        UserEntity.get().uk = "U1";
        server.respond("user/profile", MineActivityTest.profile(1, "U1", "Alice", 0));
    }

    /**
     * Builds one row of the server's list JSON: the name, a description of "about " plus the name,
     * a link to the user's author page, and a follow state that is shown but not a fan.
     */
    private static String user(String uk, String name) {
        return "{\"uk\":\"" + uk + "\",\"name\":\"" + name + "\",\"describe\":\"about " + name + "\","
                + "\"cmd\":\"bddrama://author/other?uk=" + uk + "\",\"follow_info\":{\"is_show\":1,\"is_fans\":0}}";
    }

    /** Opens the own page and taps one of its counters; returns the intent that tap starts. */
    private Intent tapOnOwnPage(int counter) {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                MineActivityTest.open("bddrama://author/my?uk=U1")).setup().get();
        TextView nick = mine.findViewById(R.id.tv_nick);
        // The counters are tapped only once the profile has loaded, which shows as the nickname
        // Alice.
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()));
        mine.findViewById(counter).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        // Starts of the own page itself are skipped, so the intent returned is the first one for
        // another screen, or null if there is none.
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MineActivity.class.getName())) {
            next = shadowOf(mine).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void fansListShowsTheFansAndFollowsOneBack() {
        server.respond("/user/fansList", "{\"errno\":0,\"data\":{\"has_more\":0,\"fans_list\":[" + user("U3", "Dave") + "]}}");
        server.respond("interact/follow", "{\"errno\":0}");
        Intent intent = tapOnOwnPage(R.id.ll_fans);
        assertEquals(FansActivity.class.getName(), intent.getComponent().getClassName());

        FansActivity fans = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
        FakeApiServer.await(() -> MineActivityTest.findText(fans.getWindow().getDecorView(), "Dave") != null);
        assertEquals("U1", server.calls("/user/fansList").get(0).form.get("uk"));
        assertEquals("1", server.calls("/user/fansList").get(0).form.get("pn"));
        // The row is two levels above the name text, and its follow view starts at status 0,
        // matching is_fans 0 in the answer.
        View row = (View) MineActivityTest.findText(fans.getWindow().getDecorView(), "Dave").getParent().getParent();
        FollowView follow = row.findViewById(R.id.user_follow);
        assertEquals(0, follow.getStatus());

        follow.performClick();
        FakeApiServer.await(() -> server.calls("interact/follow").size() == 1);
        assertEquals("U3", server.calls("interact/follow").get(0).form.get("uk"));
        // The row is looked up again on each poll instead of reusing row, so a row the list
        // rebuilt after the follow is still found.
        FakeApiServer.await(() -> {
            View now = (View) MineActivityTest.findText(fans.getWindow().getDecorView(), "Dave").getParent().getParent();
            return ((FollowView) now.findViewById(R.id.user_follow)).getStatus() == 1;
        });

        row.performClick();
        Intent other = shadowOf(fans).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("U3", other.getStringExtra("uk"));
    }

    @Test
    public void followListShowsTheFollowedUsers() {
        server.respond("/user/followlist", "{\"errno\":0,\"data\":{\"has_more\":0,\"follow_list\":[" + user("U4", "Erin") + "]}}");
        Intent intent = tapOnOwnPage(R.id.ll_follow);
        assertEquals(FollowActivity.class.getName(), intent.getComponent().getClassName());

        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
        FakeApiServer.await(() -> MineActivityTest.findText(follows.getWindow().getDecorView(), "Erin") != null);
        assertNotNull(MineActivityTest.findText(follows.getWindow().getDecorView(), "about Erin"));
        assertEquals("U1", server.calls("/user/followlist").get(0).form.get("uk"));
    }

    @Test
    public void emptyFansListShowsTheNoFansTip() {
        server.respond("/user/fansList", "{\"errno\":0,\"data\":{\"has_more\":0,\"fans_list\":[]}}");
        // The fans page is started directly with U1 in fans_info, without going through the own
        // page.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FansActivity.class)
                .putExtra("fans_info", "U1");
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
        String tip = fans.getString(R.string.fans_no_data);
        FakeApiServer.await(() -> {
            TextView shown = MineActivityTest.findText(fans.getWindow().getDecorView(), tip);
            // isShown also requires every ancestor to be visible, so a tip that is in the layout
            // but hidden does not pass.
            return shown != null && shown.isShown();
        });
    }
}
