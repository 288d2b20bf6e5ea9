/*
 * Checks the route from the home feed to the episode screen. A stubbed recommend/hotFeedv2 answer
 * puts one drama, d1, in the home feed. Tapping it records an intent, which the test uses to start
 * the episode screen by hand. The test then checks that e1 plays with the feed's title and that no
 * recommend/mainFeed request names d1. A fresh install is prepared before each test and all
 * screens are closed after it.
 */
package com.baidu.drama.app.detail;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.currentPage;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.playing;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.url;
import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A drama tapped in the home feed opens on the episode screen with the feed's own data. */
@RunWith(RobolectricTestRunner.class)
public class FeedToDetailTest {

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
    public void feedDramaOpensAndPlaysWithoutAskingAgain() {
        // A single tab, pick, and one one-column module with drama d1 and its only episode e1,
        // whose play URL comes from url("e1"); has_more 0 means no further page.
        server.respond("recommend/hotFeedv2", "{\"errno\":0,\"data\":{\"tab_info\":{\"default_tab\":\"pick\",\"list\":[{\"tab_id\":\"pick\",\"tab_name\":\"Picks\"}]},"
                + "\"module_info\":{\"has_more\":0,\"list\":["
                + "{\"tpl_name\":\"hotfeed_drama_one_columns\",\"drama_list\":[{"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\",\"episode_count\":1},"
                + "\"episode_list_info\":{\"list\":[{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"type\":1,"
                + "\"title\":\"Episode 1\",\"cmd\":\"bddrama://video/detail?drama_id=d1&episode_id=e1\","
                + "\"interact_info\":{\"like_count\":7},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"ve1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"" + url("e1") + "\"}}}}]}}]}]}}}");
        HomeActivity home = Screens.home().get();
        // The feed loads asynchronously, so the tap waits until the drama's title is on screen.
        FakeApiServer.await(() -> findText(home, "Drama One") != null);

        tap(findText(home, "Drama One"));
        // Under Robolectric a started activity is not launched; the intent is only recorded, and
        // getNextStartedActivity hands it back.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DramaVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Starting the screen with the very intent the tap produced keeps whatever data the home
        // put in it.
        DramaVideoDetailActivity detail = Screens.start(DramaVideoDetailActivity.class, opened).get();

        FakeApiServer.await(() -> playing(detail, "e1"));
        // No other stubbed answer carries the title Drama One, so the label shows the feed's data
        // reached the page.
        assertEquals("Drama One", ((TextView) currentPage(detail).findViewById(R.id.drama_label)).getText().toString());
        // The home's recommend tab asks for its own feed; the episode screen asks for none.
        assertFalse(server.calls("recommend/mainFeed").stream().anyMatch(c -> "d1".equals(c.form.get("drama_id"))));
    }
}
