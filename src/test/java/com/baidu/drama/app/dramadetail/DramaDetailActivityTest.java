/*
 * Opens the drama detail screen through its scheme and checks what it shows and what its taps
 * start, against the FakeApiServer rule. Server answers are built from detail() and episode();
 * open() launches the scheme, checks the started intent targets DramaDetailActivity, builds that
 * activity with Robolectric and waits for its content container to show. Tests then find texts
 * with the Screens helpers, assert the form fields sent to the server, and read the extras of the
 * intent started for the video screen. Tests that follow a drama or a staff call signIn() first.
 */
package com.baidu.drama.app.dramadetail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.dramadetail.Screens.row;
import static com.baidu.drama.app.dramadetail.Screens.shown;
import static com.baidu.drama.app.dramadetail.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drama detail screen, opened by its scheme as the feed's cards open it. */
@RunWith(RobolectricTestRunner.class)
public class DramaDetailActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void logout() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    static void signIn() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
    }

    /**
     * Returns an episode object left open, so the caller must close it with "}" or append more
     * fields first, as the continue-watching test does; its cmd is the scheme that opens its
     * video.
     */
    static String episode(String id, String order) {
        return "{\"drama_id\":\"d1\",\"episode_id\":\"" + id + "\",\"episode_order_str\":\"" + order
                + "\",\"type\":1,\"cmd\":\"bddrama://video/detail?episode_id=" + id + "\","
                + "\"first_node_info\":{\"play_info\":{\"duration\":100}}";
    }

    /** One page of the drama: its info, the given extra top-level fields, and these episodes. */
    static String detail(String extra, int hasMore, String... episodes) {
        return "{\"errno\":0,\"data\":{" + extra
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Sea Story\",\"episode_str\":\"10 episodes\","
                + "\"episode_tab_str\":\"Episodes\",\"periphery_count\":3,\"periphery_tab_str\":\"Extras\","
                + "\"interact_info\":{\"like_count\":5,\"like_count_str\":\"5 likes\"},"
                + "\"subscribe_info\":{\"id\":\"d1\",\"is_show\":1,\"is_subscribe\":0,\"text\":{\"default\":\"Follow\",\"subscribe\":\"Following\"}}},"
                + "\"episode_list_info\":{\"has_more\":" + hasMore + ",\"list\":[" + String.join(",", episodes) + "]}}}";
    }

    private DramaDetailActivity open(String uri) {
        SchemeLauncher.launchScheme(Application.get(), uri);
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        // Fails at once when the scheme routes anywhere else.
        assertEquals(DramaDetailActivity.class.getName(), intent.getComponent().getClassName());
        DramaDetailActivity activity = Robolectric.buildActivity(DramaDetailActivity.class, intent).setup().get();
        // The content container shows once the detail answer has been applied, so the tests can
        // read it right away.
        FakeApiServer.await(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void schemeOpensDetailWhichShowsTheDramaAndItsEpisodes() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}", episode("e2", "EP2") + "}"));
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1&tab=popular");

        // The drama id from the scheme is the one asked for.
        assertEquals("d1", server.calls("media/dramaDetail").get(0).form.get("drama_id"));
        assertEquals("10 episodes", ((TextView) activity.findViewById(R.id.update_episode_num)).getText().toString());
        assertEquals("5 likes", ((TextView) activity.findViewById(R.id.drama_detail_like)).getText().toString());
        View root = activity.getWindow().getDecorView();
        shown(root, "EP1");
        shown(root, "EP2");
        shown(root, "Episodes");
        shown(root, "Extras");
    }

    @Test
    public void tappingAnEpisodeOpensItsVideo() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}", episode("e2", "EP2") + "}"));
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1");

        // Tapping an episode's row starts the video screen for that episode, marked as coming from
        // the episode list and with a linkage value starting with "drama:".
        tapRow(shown(activity.getWindow().getDecorView(), "EP2"));
        Intent video = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(DramaVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("e2", video.getStringExtra("episode_id"));
        assertEquals("episode", video.getStringExtra("prepage"));
        assertTrue(video.getStringExtra("key_data_linkage").startsWith("drama:"));
    }

    @Test
    public void followingTheDramaSendsItAndShowsTheNewState() {
        // Signed in, so the follow tap goes to the server.
        signIn();
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        server.respond("interact/subscribe", "{\"errno\":0,\"errmsg\":\"followed\"}");
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1");

        View follow = activity.findViewById(R.id.drama_trace);
        assertEquals(View.VISIBLE, follow.getVisibility());
        shown(follow, "Follow");
        follow.performClick();
        // The button shows the new text right after the tap, and the request carries the drama id
        // with op_type 1.
        shown(follow, "Following");
        FakeApiServer.Call call = server.calls("interact/subscribe").get(0);
        assertEquals("d1", call.form.get("id"));
        assertEquals("1", call.form.get("op_type"));
    }

    @Test
    public void continueWatchingOpensTheWatchedEpisodeWhereItStopped() {
        // The watched episode gets its progress added before being closed; the button then names
        // it and the video opens at second 40.0, passed as a double.
        String watched = episode("e3", "EP3") + ",\"play_progress_info\":{\"play_at\":40}}";
        server.respond("media/dramaDetail", detail("\"watch_info\":" + watched + ",", 0, episode("e1", "EP1") + "}"));
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1");

        TextView button = activity.findViewById(R.id.drama_continue_watch);
        assertEquals(activity.getString(R.string.continue_watch, "EP3"), button.getText().toString());
        button.performClick();
        Intent video = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals("e3", video.getStringExtra("episode_id"));
        assertEquals(40.0, video.getDoubleExtra("play_at", -1), 0);
    }

    @Test
    public void staffStripOpensTheWholeListWhereAStaffCanBeFollowed() {
        signIn();
        // Two staff; only the first has follow info to show a follow button.
        String staff = "\"staff_info\":{\"list\":["
                + "{\"id\":\"s1\",\"name\":\"Ann Lee\",\"describe\":\"Director\","
                + "\"user_info\":{\"uk\":\"u1\",\"follow_info\":{\"is_fans\":0,\"is_show\":1}}},"
                + "{\"id\":\"s2\",\"name\":\"Bo Wen\",\"describe\":\"Lead\",\"user_info\":{\"uk\":\"u2\"}}]},";
        server.respond("media/dramaDetail", detail(staff, 0, episode("e1", "EP1") + "}"));
        server.respond("interact/follow", "{\"errno\":0}");
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1");

        shown(activity.getWindow().getDecorView(), "Ann Lee");
        activity.findViewById(R.id.staff_num).performClick();
        // Lets the panel's fragment be committed before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment panel = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof androidx.fragment.app.DialogFragment).findFirst().get();
        View list = panel.getDialog().getWindow().getDecorView();
        shown(list, "Bo Wen");
        shown(list, "Director");
        // The follow button in the first staff's row sends that user's uk with op_type 1, then
        // reads as followed.
        View follow = row(shown(list, "Ann Lee")).findViewById(R.id.user_follow);
        shown(follow, activity.getString(R.string.follow));
        follow.performClick();
        FakeApiServer.await(() -> !server.calls("interact/follow").isEmpty());
        assertEquals("u1", server.calls("interact/follow").get(0).form.get("uk"));
        assertEquals("1", server.calls("interact/follow").get(0).form.get("op_type"));
        shown(follow, activity.getString(R.string.followed));
    }

    @Test
    public void peripheryChannelOpensTheExtrasTabWhichLoadsItsVideos() {
        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        server.respond("media/peripheryVideoList", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\"},"
                + "\"periphery_list_info\":{\"has_more\":0,\"list\":[{\"drama_id\":\"d1\",\"video_type\":1,"
                + "\"periphery_id\":\"p1\",\"title\":\"Behind the scenes\",\"cmd\":\"bddrama://video/detail?episode_id=p1\"}]}}}");
        // The periphery channel opens the extras tab, which asks its video list for the drama;
        // tapping a row starts the video with presubpage trivia.
        DramaDetailActivity activity = open("bddrama://drama/detail?drama_id=d1&channel=periphery");

        View root = activity.getWindow().getDecorView();
        tapRow(shown(root, "Behind the scenes"));
        assertEquals("d1", server.calls("media/peripheryVideoList").get(0).form.get("drama_id"));
        Intent video = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals("p1", video.getStringExtra("episode_id"));
        assertEquals("trivia", video.getStringExtra("presubpage"));
    }
}
