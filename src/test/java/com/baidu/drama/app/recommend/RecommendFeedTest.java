/*
 * Exercises the home's recommend tab against canned recommend/mainFeed replies. FEED holds three
 * episodes with has_more 0. episode builds one item whose drama and episode ids come from the
 * given id; for example r1 gives episode id r1e1. One test checks that the feed appears and was
 * asked for exactly once. The other lets the first load fail, then sets the reply and clicks the
 * tab's retry view.
 */
package com.baidu.drama.app.recommend;

import android.view.View;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.recommend.view.HomeRecommendPageView;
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
import static org.junit.Assert.assertEquals;

/** The recommend tab: a full-screen feed of episodes from recommend/mainFeed. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {

    static final String FEED = "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":["
            + episode("r1", "Recommended One") + "," + episode("r2", "Recommended Two") + "," + episode("r3", "Recommended Three") + "]}}";

    static String episode(String id, String title) {
        return "{\"author_info\":{},\"drama_info\":{\"drama_id\":\"" + id + "\",\"title\":\"" + title + "\"},"
                + "\"episode_info\":{\"interact_info\":{},\"drama_id\":\"" + id + "\",\"episode_id\":\"" + id + "e1\",\"title\":\"Episode 1\"}}";
    }

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void freshInstall() {
        Screens.freshInstall(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void theRecommendTabShowsTheFeedItAskedForOnce() {
        server.respond("recommend/mainFeed", FEED);
        // The extras channel=rmmend open the home on this tab; the reply is set first so the
        // page's first request gets it.
        HomeActivity home = Screens.home("channel", "rmmend").get();

        FakeApiServer.await(() -> findText(home, "Recommended One") != null);
        // The request sent while the page was built is the one whose answer is shown.
        assertEquals(1, server.calls("recommend/mainFeed").size());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoads() {
        HomeActivity home = Screens.home("channel", "rmmend").get();
        // The hot tab beside it fails as well and shows its own retry view: only this tab's is meant.
        View page = Screens.find(home.getWindow().getDecorView(), HomeRecommendPageView.class);
        // No mainFeed reply is set before the home opens, and the test expects that first load to
        // fail and show this tab's retry view.
        FakeApiServer.await(() -> findShown(page, R.id.errorview_clickreload) != null);

        server.respond("recommend/mainFeed", FEED);
        // The reply is set before the click, so the retry's request receives FEED.
        findShown(page, R.id.errorview_clickreload).performClick();
        FakeApiServer.await(() -> findText(home, "Recommended One") != null);
    }
}
