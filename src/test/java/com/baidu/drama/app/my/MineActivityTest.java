/*
 * Tests the user's own page with canned user/profile replies. Each test opens MineActivity through
 * the scheme router and waits for the nickname to fill in. It then checks the header fields, the
 * tabs, the error page, the selected tab or the sex icon. The static helpers profile, open and
 * findText are also used by the history, profile edit and news tests, so their signatures and the
 * JSON shape that profile builds are relied on there too. The @Before hook signs in and gives the
 * logged-in user the uk U1, the same uk the links and profile bodies carry.
 */
package com.baidu.drama.app.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own page: opened by the drawer's scheme, it shows the profile the server sends and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedIn() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        UserEntity.get().uk = "U1";
    }

    /**
     * Builds a profile reply with one watchlist tab; self becomes is_self and isFans becomes
     * follow_info.is_fans. Other tests edit it by string replace, or by cutting its last two
     * characters, the closing braces of data and the root. The body must therefore keep ending in
     * "]}}".
     */
    public static String profile(int self, String uk, String name, int isFans) {
        return "{\"errno\":0,\"data\":{\"is_self\":" + self + ",\"uk\":\"" + uk + "\",\"name\":\"" + name + "\","
                + "\"avatar\":\"\",\"describe\":\"hi there\",\"sex\":1,"
                + "\"interact_info\":{\"fans_num\":12,\"fans_num_str\":\"12\",\"fans_text\":\"粉丝\","
                + "\"follow_num\":3,\"follow_num_str\":\"3\",\"follow_text\":\"关注\"},"
                + "\"constellation_info\":{},"
                + "\"follow_info\":{\"is_show\":1,\"is_fans\":" + isFans + "},"
                + "\"tab_info\":[{\"tab_id\":\"watchlist\",\"tab_name\":\"看过\"}]}}";
    }

    /**
     * Launches the scheme from a blank activity and returns the intent it started; the assertTrue
     * fails the test when SchemeBuilder's launch returns false for the link.
     */
    public static Intent open(String scheme) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new SchemeBuilder(scheme).launch(caller));
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * Looks under view for a TextView whose text has exactly the characters of text; contentEquals
     * compares any CharSequence, so styled text still matches, and callers treat null as not
     * found.
     */
    public static TextView findText(View view, String text) {
        return Screens.find(view, TextView.class, found -> text.contentEquals(found.getText()));
    }

    @Test
    public void ownPageShowsTheProfileAndItsTabs() {
        server.respond("user/profile", profile(1, "U1", "Alice", 0));
        Intent intent = open("bddrama://author/my?uk=U1");
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());

        MineActivity mine = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
        TextView nick = mine.findViewById(R.id.tv_nick);
        // The profile loads asynchronously, so the test waits for the nickname before reading any
        // other field.
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()));

        assertEquals("12", ((TextView) mine.findViewById(R.id.tv_fans_num)).getText().toString());
        assertEquals("3", ((TextView) mine.findViewById(R.id.tv_follow_num)).getText().toString());
        assertEquals("hi there", ((TextView) mine.findViewById(R.id.tv_intro)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_edit).getVisibility());
        assertTrue(findText(mine.findViewById(R.id.indicator), "看过") != null);
        // For a link whose uk equals the signed-in user's, the profile request sends no uk field
        // and sends vc=mine.
        assertNull(server.calls("user/profile").get(0).form.get("uk"));
        assertEquals("mine", server.calls("user/profile").get(0).form.get("vc"));
    }

    @Test
    public void aFailedLoadShowsTheErrorPageAndRetryLoadsTheProfile() {
        // A body that isn't JSON fails the load, which brings up the error view with its reload
        // button.
        server.respond("user/profile", "not json");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                open("bddrama://author/my?uk=U1")).setup().get();
        View retry = mine.findViewById(R.id.error_view).findViewById(R.id.errorview_clickreload);
        FakeApiServer.await(retry::isShown);

        // Primed again before the click so that the retry receives a valid profile.
        server.respond("user/profile", profile(1, "U1", "Alice", 0));
        retry.performClick();
        TextView nick = mine.findViewById(R.id.tv_nick);
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()) && nick.isShown());
        assertFalse(mine.findViewById(R.id.error_view).isShown());
    }

    @Test
    public void aChannelInTheLinkOpensThatTab() {
        // Puts a subscribe tab ahead of watchlist, so the watchlist tab sits at index 1 and
        // channel=watchlist has to select it, as the assertions check.
        String two = profile(1, "U1", "Alice", 0).replace("\"tab_info\":[",
                "\"tab_info\":[{\"tab_id\":\"subscribe\",\"tab_name\":\"追剧\"},");
        server.respond("user/profile", two);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                open("bddrama://author/my?uk=U1&channel=watchlist")).setup().get();
        androidx.viewpager.widget.ViewPager pager = mine.findViewById(R.id.my_video_veiwpager);
        FakeApiServer.await(() -> pager.getAdapter().getCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("看过", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void aLinkWithoutAUserKeyOpensThePage() {
        server.respond("user/profile", profile(1, "U1", "Alice", 0));
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                open("bddrama://author/my")).setup().get();
        TextView nick = mine.findViewById(R.id.tv_nick);
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()));
    }

    @Test
    public void aSexSetAfterAnUnknownOneShowsItsIcon() {
        // The first load carries sex 2, for which the sex icon stays hidden; the reload brings the
        // sex 1 of the plain profile, and the icon must then show.
        server.respond("user/profile", profile(1, "U1", "Alice", 0).replace("\"sex\":1", "\"sex\":2"));
        ActivityController<MineActivity> page = Robolectric.buildActivity(MineActivity.class,
                open("bddrama://author/my?uk=U1")).setup();
        TextView nick = page.get().findViewById(R.id.tv_nick);
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()));
        assertFalse(page.get().findViewById(R.id.iv_sex).isShown());

        server.respond("user/profile", profile(1, "U1", "Alicia", 0));
        // Pausing and resuming fetches the profile again; the new name Alicia shows that the
        // second reply was applied before the icon is checked.
        page.pause().resume();
        FakeApiServer.await(() -> "Alicia".contentEquals(nick.getText()));
        assertTrue(page.get().findViewById(R.id.iv_sex).isShown());
    }
}
