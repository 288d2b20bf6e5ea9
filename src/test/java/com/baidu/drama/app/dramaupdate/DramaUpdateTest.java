/*
 * Checks the drama-update tab of HomeActivity, run under Robolectric against FakeApiServer. Before
 * each test, a config answer that lists the "timeline" tab is served and the app is restarted
 * until TabConfig carries that tab, because the config only takes effect on a later start. Each
 * test then opens home on the update channel, answers the today, last-week and next-week paths as
 * it needs, and waits for texts to appear. Screens from the home package finds, taps and closes
 * what is shown, and every test closes all activities afterwards.
 */
package com.baidu.drama.app.dramaupdate;

import android.content.Intent;
import android.view.View;

import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.home.TabConfig;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.home.Screens.findShown;
import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The drama-update tab: today's timeline, last week and next week, each from its API. */
@RunWith(RobolectricTestRunner.class)
public class DramaUpdateTest {

    /**
     * The tab bar of the today answer: three tabs with "today" as default, whose names the tests
     * tap by text.
     */
    static final String TABS = "\"update_timeline_tab\":{\"default_tab_id\":\"today\",\"tab_list\":["
            + "{\"tab_id\":\"lastweek\",\"tab_name\":\"Last week\"},{\"tab_id\":\"today\",\"tab_name\":\"Today\"},"
            + "{\"tab_id\":\"nextweek\",\"tab_name\":\"Next week\"}]}";

    /**
     * Wraps timeline slots in a today answer; the slots are joined into the timeline array as
     * given, so an empty string gives an empty day.
     */
    static String today(String timeline) {
        return "{\"errno\":0,\"data\":{\"time_now\":150,\"auto_refresh_time\":300," + TABS + ",\"timeline\":[" + timeline + "]}}";
    }

    /**
     * Builds one drama entry: extra is a JSON fragment placed after drama_info, so it must end
     * with a comma or be empty; the single episode id is the drama id plus "_e5", and its cmd
     * opens the video detail page for that drama.
     */
    static String drama(String id, String title, String extra) {
        return "{\"drama_info\":{\"drama_id\":\"" + id + "\",\"title\":\"" + title + "\"}," + extra
                + "\"episode_list\":[{\"drama_id\":\"" + id + "\",\"episode_id\":\"" + id + "_e5\","
                + "\"cmd\":\"bddrama://video/detail?drama_id=" + id + "\"}]}";
    }

    /**
     * Two slots, 10:00 and 20:00; only the first has an update_str, which the first test looks
     * for.
     */
    static final String TIMELINE = "{\"time_str\":\"10:00\",\"time\":100,\"update_list\":["
            + drama("u1", "Update One", "\"update_str\":\"Episode 5 is out\",") + "]},"
            + "{\"time_str\":\"20:00\",\"time\":200,\"update_list\":[" + drama("u2", "Update Two", "") + "]}";

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private HomeActivity home;

    @Before
    public void homeWithTheUpdateTab() {
        Screens.freshInstall(server);
        // The home's start fetches the config; its "homepage_tab" lists the tab from the next start on.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"homepage_tab\":{\"default_tab_id\":\"hot\",\"tab_list\":["
                + "{\"tab_id\":\"hot\",\"tab_name\":\"Hot\"},{\"tab_id\":\"timeline\",\"tab_name\":\"Updates\"}]}}}");
        Screens.home();
        Screens.closeAll();
        // Each pass starts a fresh process and checks the tabs read from the stored config, so the
        // loop ends once the timeline tab has been picked up.
        FakeApiServer.await(() -> {
            Screens.newProcess();
            return TabConfig.getTabs().stream().anyMatch(tab -> "timeline".equals(tab.tabId));
        });
    }

    @After
    public void close() {
        // Closes every activity so no home screen is left over for the next test.
        Screens.closeAll();
    }

    private void openUpdateTab() {
        // The "update" channel opens home on this tab; tests still wait for its content, since
        // loading is asynchronous.
        home = Screens.home("channel", "update").get();
    }

    @Test
    public void todayShowsTheTimelineAndADramaOpensItsEpisode() {
        server.respond("timeline/today", today(TIMELINE));
        openUpdateTab();

        FakeApiServer.await(() -> findText(home, "Update One") != null);
        assertNotNull(findText(home, "Last week"));
        assertNotNull(findText(home, "Next week"));
        assertNotNull(findText(home, "10:00"));
        assertNotNull(findText(home, "Episode 5 is out"));

        tap(findText(home, "Update One"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DramaVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped drama opens the video detail page for u1, from the cmd that drama() puts on
        // its episode.
        assertEquals("u1", opened.getStringExtra("drama_id"));
    }

    @Test
    public void aDayWithoutUpdatesSaysSo() {
        server.respond("timeline/today", today(""));
        openUpdateTab();
        // An empty timeline shows the no-updates text in place of a list.
        FakeApiServer.await(() -> findText(home, "今天不更新哦，去别处逛逛吧") != null);
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoads() {
        // No answer is registered for today, so this first load is expected to fail.
        openUpdateTab();
        // The hot tab beside it fails as well and shows its own retry view: only the update tab's is meant.
        View updates = Screens.find(home.getWindow().getDecorView(), HomeDramaUpdatePageView.class);
        FakeApiServer.await(() -> findShown(updates, R.id.errorview_clickreload) != null);

        server.respond("timeline/today", today(TIMELINE));
        findShown(updates, R.id.errorview_clickreload).performClick();
        FakeApiServer.await(() -> findText(home, "Update One") != null);
    }

    @Test
    public void lastWeekAndNextWeekShowTheirOwnLists() {
        server.respond("timeline/today", today(TIMELINE));
        server.respond("/timeline/lastweek", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{\"tpl_name\":\"timeline_lastweek_drama_normal\","
                + drama("l1", "Last One", "\"update_text\":\"Ended\",").substring(1) + "]}}");
        server.respond("/timeline/nextweek", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{\"tpl_name\":\"timeline_nextweek_drama_normal\","
                + drama("n1", "Next One", "\"update_text\":\"Monday\",").substring(1) + "]}}");
        openUpdateTab();
        FakeApiServer.await(() -> findText(home, "Update One") != null);

        tap(findText(home, "Last week"));
        FakeApiServer.await(() -> findText(home, "Last One") != null);
        // The first last-week request asks for pn 1.
        assertEquals("1", server.calls("/timeline/lastweek").get(0).form.get("pn"));

        tap(findText(home, "Next week"));
        FakeApiServer.await(() -> findText(home, "Next One") != null);
    }

    @Test
    public void aLastWeekWithoutAListSaysThereWereNoUpdates() {
        server.respond("timeline/today", today(TIMELINE));
        // The answer has data but no list at all, which is treated as a week without updates.
        server.respond("/timeline/lastweek", "{\"errno\":0,\"data\":{\"has_more\":0}}");
        openUpdateTab();
        FakeApiServer.await(() -> findText(home, "Update One") != null);

        tap(findText(home, "Last week"));
        FakeApiServer.await(() -> findText(home, home.getString(R.string.last_week_no_data)) != null);
    }
}
