/*
 * Drives the watch history page under Robolectric against a fake API server. Each test primes the
 * user/watchlist reply, opens the page, then waits for the rendered text. The page is opened
 * either straight from its scheme or through the home's history icon. The @Before hook signs in
 * and clears the static MyHistoryFragment.sPendingReload flag, which would otherwise carry from
 * one test into the next in the same JVM. The icon path needs two home starts: the first fetches
 * system/update and stores the switch, and the second, in a new process, reads it and shows the
 * icon.
 */
package com.baidu.drama.app.my;

import android.content.Intent;
import android.view.View;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.config.HistoryConfig;
import com.baidu.drama.app.my.profile.MyHistoryFragment;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The watch history page: the dramas the user watched, newest first, and the tip when there are none. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedIn() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        MyHistoryFragment.sPendingReload = false;
    }

    private HistoryActivity open() {
        // Goes through the scheme router instead of building the intent by hand, so the assertion
        // below also checks that this scheme maps to HistoryActivity.
        Intent intent = MineActivityTest.open("bddrama://author/watchHistroy");
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    /** The history page, opened by the home's history icon, which the config of an earlier start turned on. */
    private HistoryActivity fromTheHomesIcon() {
        Screens.freshInstall(server);
        SapiAccountManager.getInstance().signIn("alice");
        server.respond("system/update", "{\"errno\":0,\"data\":{\"history_conf\":{\"switch\":1,"
                + "\"scheme\":\"bddrama://author/watchHistroy\"}}}");
        // Cleared before the first home start so the switch has to come from the config the server
        // sends, not from a value left in the static field.
        HistoryConfig.switchValue = -1;
        HomeActivity first = Screens.home().get();
        // On the first start the icon is still hidden; the await below then holds the test until
        // the fetched config has set the switch to 1.
        assertEquals(View.GONE, first.findViewById(R.id.history).getVisibility());
        FakeApiServer.await(() -> HistoryConfig.getSwitch() == 1);
        Screens.closeAll();
        // A new process drops in-memory state, and the switch is cleared again, so the second home
        // must read the value the first start stored.
        Screens.newProcess();
        HistoryConfig.switchValue = -1;

        HomeActivity home = Screens.home().get();
        home.findViewById(R.id.history).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Screens.start(HistoryActivity.class, intent).get();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void historyShowsTheWatchedDramaAndEpisode() {
        // In seconds, matching watch_time; a watch time of now is what makes the card show the
        // today_shown label asserted below.
        long now = System.currentTimeMillis() / 1000;
        server.respond("user/watchlist", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"tpl_name\":\"watchlist_drama_normal\",\"watch_time\":\"" + now + "\","
                + "\"drama_info\":{\"drama_id\":\"D1\",\"title\":\"Spring Rain\",\"label_list\":[],\"subscribe_info\":{}},"
                + "\"watch_info\":{\"drama_id\":\"D1\",\"episode_id\":\"E3\",\"title\":\"Reunion\","
                + "\"episode_order_str\":\"第3集\"}}]}}");
        HistoryActivity history = fromTheHomesIcon();
        FakeApiServer.await(() -> MineActivityTest.findText(history.getWindow().getDecorView(), "Spring Rain") != null);
        // The episode line joins episode_order_str and the episode title with two spaces, so "第3集"
        // and "Reunion" give "第3集  Reunion".
        assertNotNull(MineActivityTest.findText(history.getWindow().getDecorView(), "第3集  Reunion"));
        assertNotNull(MineActivityTest.findText(history.getWindow().getDecorView(), history.getString(R.string.today_shown)));
        // The first watchlist request must send pn 1 and rn 10.
        assertEquals("1", server.calls("user/watchlist").get(0).form.get("pn"));
        assertEquals("10", server.calls("user/watchlist").get(0).form.get("rn"));
    }

    @Test
    public void emptyHistoryShowsTheTip() {
        server.respond("user/watchlist", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[]}}");
        HistoryActivity history = open();
        String tip = history.getString(R.string.empty_watch_list);
        // Polls until the tip is on screen, not merely in the view tree, since isShown also
        // requires every ancestor to be visible.
        FakeApiServer.await(() -> {
            android.widget.TextView shown = MineActivityTest.findText(history.getWindow().getDecorView(), tip);
            return shown != null && shown.isShown();
        });
    }
}
