/*
 * Checks the rules of DramaDetailActivity's header and tabs under Robolectric, with FakeApiServer
 * answering each API path. start() opens drama d1, optionally on a channel such as "periphery" for
 * the extras tab, and waits until the content container is visible, so every test here begins
 * after a successful first load. Activities that a tap would open are read back as intents through
 * nextStarted(), and only the video page is actually built, to check what the continue button
 * offers on return. The account state is reset after each test, so a test that signs in leaves
 * nothing behind for the next.
 */
package com.baidu.drama.app.dramadetail;

import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.detail.DramaVideoDetailActivityTest;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.baidu.drama.app.dramadetail.DramaDetailActivityTest.detail;
import static com.baidu.drama.app.dramadetail.DramaDetailActivityTest.episode;
import static com.baidu.drama.app.dramadetail.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen's rules: what the continue button offers, the remark and novel entrances, the extras tab's paging and errors, following while signed out. */
@RunWith(RobolectricTestRunner.class)
public class DramaDetailRulesTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Kept so the watch test can pause and resume the same detail activity around its visit to the
     * video page.
     */
    private ActivityController<DramaDetailActivity> controller;

    @After
    public void logout() {
        // The account manager is signed out first and UserEntity.isLogin() is called right after
        // it, the same pairing these tests use when signing in.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    private DramaDetailActivity start(String channel) {
        Intent intent = new Intent(Application.get(), DramaDetailActivity.class)
                .putExtra("drama_id", "d1").putExtra("channel", channel);
        controller = Robolectric.buildActivity(DramaDetailActivity.class, intent).setup();
        DramaDetailActivity activity = controller.get();
        // Waits for the visible content container, i.e. a first detail load that succeeded; a test
        // whose detail answer fails would wait here until await gives up.
        FakeApiServer.await(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static Intent nextStarted() {
        // Robolectric hands out each started intent once, so successive calls return successive
        // starts and an assertion reads the start caused by the tap just before it.
        return shadowOf(Application.get()).getNextStartedActivity();
    }

    @Test
    public void anEpisodeWatchedOnTheVideoPageBecomesWhatContinueOffersOnReturn() {
        // The episode helper returns an unclosed object: this suffix adds an interact_info with a
        // like count, then closes both it and the episode.
        String counts = ",\"interact_info\":{\"like_count\":1}}";
        // The replace puts drama_id=d1 ahead of episode_id in e5's query string only, the row
        // tapped below.
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + counts,
                episode("e5", "EP5").replace("?episode_id", "?drama_id=d1&episode_id") + counts));
        DramaDetailActivity activity = start(null);
        TextView button = activity.findViewById(R.id.drama_continue_watch);
        // With no watch recorded yet, the button offers the plain start text.
        assertEquals(activity.getString(R.string.start_to_watch), button.getText().toString());

        Screens.tapRow(shown(activity.getWindow().getDecorView(), "EP5"));
        // Pausing the detail activity, running the video page until its current page is set and
        // then tearing it down, and resuming the detail activity again reproduces a visit to the
        // video page and a return.
        controller.pause();
        ActivityController<DramaVideoDetailActivity> video = Robolectric.buildActivity(DramaVideoDetailActivity.class, nextStarted()).setup();
        FakeApiServer.await(() -> DramaVideoDetailActivityTest.currentPage(video.get()) != null);
        video.pause().stop().destroy();
        controller.resume();

        assertEquals(activity.getString(R.string.continue_watch, "EP5"), button.getText().toString());
        button.performClick();
        // The started intent asks for e5, the episode watched on the video page, not the list's
        // first episode e1.
        assertEquals("e5", nextStarted().getStringExtra("episode_id"));
    }

    @Test
    public void aFinishedEpisodeContinuesWithTheNextOneFromItsStart() {
        // The watched episode e3 carries a play position and a next_watch_info holding e4; the
        // three closing braces close e4, play_progress_info and e3.
        String watched = episode("e3", "EP3") + ",\"play_progress_info\":{\"play_at\":99,\"next_watch_info\":"
                + episode("e4", "EP4") + "}}}";
        // The first argument of detail is a JSON fragment placed into the answer, so it ends with
        // a comma; other tests pass an empty one.
        server.respond("media/dramaDetail", detail("\"watch_info\":" + watched + ",", 0, episode("e1", "EP1") + "}"));
        DramaDetailActivity activity = start(null);

        TextView button = activity.findViewById(R.id.drama_continue_watch);
        assertEquals(activity.getString(R.string.continue_watch, "EP4"), button.getText().toString());
        button.performClick();
        Intent video = nextStarted();
        assertEquals("e4", video.getStringExtra("episode_id"));
        // The next episode starts without the play_at extra, so it is opened from its start and
        // not at e3's position.
        assertFalse(video.hasExtra("play_at"));
    }

    @Test
    public void withoutAWatchTheHorizontalTemplateStartsAtTheFirstEpisodeWithTheServersText() {
        // With this template and no watch info, the button takes its text from bottom_text's
        // "default" entry.
        server.respond("media/dramaDetail", detail("\"tpl_name\":\"dramadetail_drama_horizonta\","
                + "\"ext_info\":{\"bottom_text\":{\"default\":\"Play now\",\"continue\":\"Go on \"}},", 0,
                episode("e1", "EP1") + "}", episode("e2", "EP2") + "}"));
        DramaDetailActivity activity = start(null);

        TextView button = activity.findViewById(R.id.drama_continue_watch);
        assertEquals("Play now", button.getText().toString());
        button.performClick();
        // Without a watch, the first listed episode e1 is the one started.
        assertEquals("e1", nextStarted().getStringExtra("episode_id"));
    }

    @Test
    public void theRemarkEntranceShowsTheScoreAndOpensTheRemarkPage() {
        // A raw answer with no helper, so only the fields the remark entrance reads are present
        // and the episode list is empty.
        server.respond("media/dramaDetail", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\","
                + "\"remark_rank\":8.6,\"remark_rank_text\":\"8.6 points\"},"
                + "\"ext_info\":{\"remark_cmd\":\"bddrama://webview?url=remark\"},"
                + "\"episode_list_info\":{\"list\":[]}}}");
        DramaDetailActivity activity = start(null);

        TextView grade = activity.findViewById(R.id.grade_level);
        assertEquals("8.6 points", grade.getText().toString());
        grade.performClick();
        Intent page = nextStarted();
        assertEquals("remark", page.getStringExtra("url"));
        // Besides the url from remark_cmd, the opened page is told the detail screen as its
        // prepage, "episode".
        assertEquals("episode", page.getStringExtra("prepage"));
    }

    @Test
    public void theNovelEntranceShowsOnlyWithABookAndOpensIt() {
        // The book here has both btn_text and btn_cmd, so the entrance is shown; the next test
        // drops them.
        server.respond("media/dramaDetail", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\"},"
                + "\"novel_info\":{\"book_id\":\"b1\",\"text\":\"The book\",\"btn_text\":\"Read\","
                + "\"btn_cmd\":\"bddrama://webview?url=novel\"},\"episode_list_info\":{\"list\":[]}}}");
        DramaDetailActivity activity = start(null);

        View entrance = activity.findViewById(R.id.nova_entrance);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        assertEquals("Read", ((TextView) activity.findViewById(R.id.go_to_read)).getText().toString());
        entrance.performClick();
        assertEquals("novel", nextStarted().getStringExtra("url"));
    }

    @Test
    public void aNovelWithoutItsCommandIsNotOffered() {
        // Same book without btn_text and btn_cmd: having book_id and text is not enough for the
        // entrance to be shown.
        server.respond("media/dramaDetail", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\"},"
                + "\"novel_info\":{\"book_id\":\"b1\",\"text\":\"The book\"},\"episode_list_info\":{\"list\":[]}}}");
        DramaDetailActivity activity = start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.nova_entrance).getVisibility());
    }

    @Test
    public void aFailedExtrasListShowsItsErrorAndTheRetryLoadsIt() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        // The "periphery" channel opens the extras tab; no answer is registered for its list yet,
        // so that first load is expected to fail.
        DramaDetailActivity activity = start("periphery");
        FakeApiServer.await(() -> !server.calls("media/peripheryVideoList").isEmpty());
        View error = activity.findViewById(R.id.error_view);
        FakeApiServer.await(error::isShown);

        server.respond("media/peripheryVideoList", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\"},"
                + "\"periphery_list_info\":{\"list\":[{\"drama_id\":\"d1\",\"video_type\":1,\"periphery_id\":\"p1\","
                + "\"title\":\"Making of\"}]}}}");
        error.findViewById(R.id.errorview_clickreload).performClick();
        shown(activity.getWindow().getDecorView(), "Making of");
        // The retry also hides the tab's error view once the list arrives.
        assertFalse(error.isShown());
    }

    @Test
    public void theExtrasListAsksForThePageAfterItsLastVideoAndDropsRepeats() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        // every page holds the same two videos and says there are more
        server.respond("media/peripheryVideoList", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\"},"
                + "\"periphery_list_info\":{\"has_more\":1,\"list\":["
                + "{\"drama_id\":\"d1\",\"video_type\":1,\"periphery_id\":\"p3\",\"periphery_order\":3,\"title\":\"Third\"},"
                + "{\"drama_id\":\"d1\",\"video_type\":1,\"periphery_id\":\"p2\",\"periphery_order\":2,\"title\":\"Second\"}]}}}");
        // Both pages answer with the same two videos, p3 then p2, so anything shown twice would be
        // a repeat that was not dropped.
        DramaDetailActivity activity = start("periphery");

        FakeApiServer.await(() -> server.calls("media/peripheryVideoList").size() >= 2);
        // The first request carries no tail_id; the second carries p2, the id of the last video in
        // the list received.
        assertFalse(server.calls("media/peripheryVideoList").get(0).form.containsKey("tail_id"));
        assertEquals("p2", server.calls("media/peripheryVideoList").get(1).form.get("tail_id"));
        View root = activity.getWindow().getDecorView();
        shown(root, "Second");
        // the answer to the second request has had time to arrive: its repeats were dropped
        long answered = System.currentTimeMillis() + 1000;
        FakeApiServer.await(() -> System.currentTimeMillis() > answered);
        assertEquals(1, Screens.texts(root, "Third").size());
        assertEquals(1, Screens.texts(root, "Second").size());
    }

    @Test
    public void aDramaWithoutExtrasHasOnlyTheEpisodesTab() {
        // The answer from detail carries "periphery_count":3; turning it into 0 tells the screen
        // this drama has no extras.
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}").replace("\"periphery_count\":3", "\"periphery_count\":0"));
        DramaDetailActivity activity = start("periphery");
        View root = activity.getWindow().getDecorView();
        shown(root, "EP1");
        assertEquals(0, Screens.texts(root, "Extras").size());
        // Even though the channel asks for extras, no extras request is sent when the count is 0.
        assertTrue(server.calls("media/peripheryVideoList").isEmpty());
    }

    @Test
    public void followingWhileSignedOutSignsInFirstThenFollows() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        server.respond("interact/subscribe", "{\"errno\":0,\"errmsg\":\"followed\"}");
        DramaDetailActivity activity = start(null);

        View follow = activity.findViewById(R.id.drama_trace);
        // Signed out, the tap shows a login dialog and sends no subscribe request yet.
        follow.performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(server.calls("interact/subscribe").isEmpty());

        // Filling the dialog's text field and confirming signs in, and the follow then completes
        // without a second tap.
        com.baidu.drama.app.home.Screens.find(login.getWindow().getDecorView(), android.widget.EditText.class).setText("13800000000");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(follow, "Following");
        // op_type 1 is the value sent for this follow.
        assertEquals("1", server.calls("interact/subscribe").get(0).form.get("op_type"));
    }
}
