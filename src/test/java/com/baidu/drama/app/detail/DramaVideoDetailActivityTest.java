/*
 * Robolectric tests of `DramaVideoDetailActivity`, the episode screen, plus helpers that
 * `DetailLoadTest` also imports. The JSON builders (`episode`, `episodeInfo`, `feed`,
 * `episodeList`, `videoDetail`) write answers in the shape the parsers read. `route` and `open`
 * launch the screen through the app's own `SchemeBuilder`. `currentPage`, `video` and `playing`
 * find the shown page by going from the vertical drama pager into the horizontal episode pager.
 * `idle` and `drag` drive the paused main looper and touch input. A typical test scripts answers,
 * opens a link, waits until `playing` holds, then acts on the UI and checks the form fields of the
 * recorded requests.
 */
package com.baidu.drama.app.detail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config2.ImmerseConfig;
import com.baidu.drama.app.detail.view.DetailPraiseContainer;
import com.baidu.drama.app.detail.view.VideoControlPanel;
import com.baidu.drama.app.detail.view.selector.BottomEpisodeSelectorView;
import com.baidu.drama.app.dramadetail.view.StaffListDialog;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.minivideo.widget.container.PageContainer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The episode screen, opened as the app opens it, with its API answered by FakeApiServer. */
@RunWith(RobolectricTestRunner.class)
public class DramaVideoDetailActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        Screens.forgetLastTap();
        // The praise and follow tests sign into both account holders. Both are logged out here so
        // each test starts signed out.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    /** One item of the detail feed, as the parsers read it. */
    static String episode(String episodeId, int order, int count) {
        // The default drama is d1, titled "Drama One", which the assertions on `drama_label`
        // expect.
        return episode("d1", "Drama One", episodeId, order, count);
    }

    static String episode(String dramaId, String title, String episodeId, int order, int count) {
        // `count` becomes the drama's `episode_count`. The nested `episode_info` comes from
        // `episodeInfo` with the same drama id.
        return "{\"author_info\":{\"uk\":\"u1\",\"name\":\"Author\"},"
                + "\"drama_info\":{\"drama_id\":\"" + dramaId + "\",\"title\":\"" + title + "\",\"episode_count\":" + count + ","
                + "\"staff_icon\":[{\"avatar\":\"http://127.0.0.1:9/star.png\"}]},"
                + "\"episode_info\":" + episodeInfo(dramaId, episodeId, order) + "}";
    }

    /** One item of the episode list of drama d1. */
    static String episodeInfo(String episodeId, int order) {
        return episodeInfo("d1", episodeId, order);
    }

    static String episodeInfo(String dramaId, String episodeId, int order) {
        // `order` is zero-based, and the title shows order + 1: order 1 gives "Episode 2".
        // `like_count` 7 is the count the praise test expects before its click. `duration` 60 is
        // the length in seconds used when no metadata is scripted.
        return "{\"drama_id\":\"" + dramaId + "\",\"episode_id\":\"" + episodeId + "\",\"type\":1,"
                + "\"episode_order\":" + order + ",\"title\":\"Episode " + (order + 1) + "\","
                + "\"interact_info\":{\"like_count\":7},\"like_info\":{\"is_like\":0},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"v" + episodeId + "\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"" + url(episodeId) + "\"}}}}";
    }

    static String url(String episodeId) {
        // One URL per episode. It appears in the JSON, in the metadata-retriever keys and in the
        // data-source check of `playing`, so all three must stay in step.
        return "http://127.0.0.1:9/" + episodeId + ".mp4";
    }

    static String feed(String... items) {
        // Items are joined with commas inside `list`, and `has_more` is always 0. With no items
        // the list is `[]`.
        return "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[" + String.join(",", items) + "]}}";
    }

    static String episodeList(int hasMore, String... infos) {
        // `hasMore` goes in unquoted. The infos are the episodes that follow the one the feed
        // gave.
        return "{\"errno\":0,\"data\":{\"episode_list_info\":{\"has_more\":" + hasMore + ",\"list\":["
                + String.join(",", infos) + "]}}}";
    }

    /** The intent the app's scheme router builds for a link. */
    static Intent route(String scheme) {
        // Launches through the app's router from the application context. Robolectric records the
        // started intent, and `getNextStartedActivity` takes it off the queue.
        new SchemeBuilder(scheme).launch(Application.get());
        return shadowOf(Application.get()).getNextStartedActivity();
    }

    static DramaVideoDetailActivity open(String scheme) {
        return Screens.start(DramaVideoDetailActivity.class, route(scheme)).get();
    }

    /** The vertical (drama) pager of the screen. */
    static PageContainer dramaPager(View root) {
        return pager(root, 1);
    }

    /** The horizontal (episode) pager of the screen. */
    static PageContainer episodePager(View root) {
        return pager(root, 0);
    }

    private static PageContainer pager(View root, int orientation) {
        // Both pagers are `PageContainer`s, so orientation is what tells them apart. The vertical
        // one (1) pages dramas and the horizontal one (0) pages episodes, and the first match
        // under `root` is returned.
        return Screens.find(root, PageContainer.class, pager -> pager.getOrientation() == orientation);
    }

    /** The page the episode pager of the current drama shows now. */
    public static View currentPage(DramaVideoDetailActivity activity) {
        PageContainer dramas = dramaPager(activity.getWindow().getDecorView());
        // Each step returns null while the pagers or their holders are not laid out yet. This lets
        // `await` predicates poll this method before the feed has arrived.
        if (dramas == null) {
            return null;
        }
        RecyclerView.ViewHolder drama = dramas.getRecyclerView().findViewHolderForAdapterPosition(dramas.getCurrentItem());
        // The episode pager is looked for only inside the current drama's item view, not in
        // neighbouring dramas.
        PageContainer pager = drama == null ? null : episodePager(drama.itemView);
        if (pager == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = pager.getRecyclerView().findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    static QuickVideoView video(DramaVideoDetailActivity activity) {
        // Fails with a null pointer when no page is shown yet, so callers use it only after
        // `playing` or `currentPage` has held.
        return currentPage(activity).findViewById(R.id.quick_video_view);
    }

    /** The screen plays this episode on its current page, and shows it (past its first frame). */
    static boolean playing(DramaVideoDetailActivity activity, String episodeId) {
        View page = currentPage(activity);
        if (page == null) {
            return false;
        }
        QuickVideoView video = page.findViewById(R.id.quick_video_view);
        // Playing that episode, and past its first frame: the cover is gone.
        return video != null && video.isPlaying()
                && url(episodeId).equals(video.getMediaPlayer().getDataSource())
                && page.findViewById(R.id.video_cover).getVisibility() == View.GONE;
    }

    /** The episode detail (media/videodetail) with these top-level fields, and one staff member. */
    static String videoDetail(String fields) {
        // `fields` is inserted after `node_info`, with a comma only when it is not empty.
        // `videoDetail("")` thus gives `node_info` followed directly by `staff_info`. The single
        // staff member has `dynamic_update` 1, which `awaitDetail` waits on, and `is_fans` 0, so
        // the follow view starts at status 0.
        return "{\"errno\":0,\"data\":{\"node_info\":{\"node_id\":\"n1\"}," + fields + (fields.isEmpty() ? "" : ",")
                + "\"staff_info\":{\"list\":[{\"id\":\"s1\",\"name\":\"Star\",\"dynamic_update\":1,"
                + "\"user_info\":{\"uk\":\"u9\",\"name\":\"Star\",\"follow_info\":{\"is_show\":1,\"is_fans\":0}}}]}}}";
    }

    /** Waits until the page has applied the episode detail: its staff strip shows the new-update hint. */
    static void awaitDetail(DramaVideoDetailActivity activity) {
        // Seeing the page play does not prove the detail answer was applied. The new-update hint
        // comes from that answer's `staff_info`, so its visibility marks the moment.
        FakeApiServer.await(() -> {
            View page = currentPage(activity);
            return page != null && page.findViewById(R.id.new_dynamic_hit_view).getVisibility() == View.VISIBLE;
        });
    }

    static void idle(long ms) {
        // Advances Robolectric's paused main-looper clock by `ms` and runs the tasks that come
        // due. A wait of 61 s of playback therefore takes no real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void schemeOpensEpisodeAndPlaysIt() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        Intent intent = route("bddrama://video/detail?drama_id=d1&episode_id=e1");
        assertEquals(DramaVideoDetailActivity.class.getName(), intent.getComponent().getClassName());

        DramaVideoDetailActivity activity = Screens.start(DramaVideoDetailActivity.class, intent).get();
        // The detail request follows the feed. Once it is seen, the feed's form fields can be
        // checked.
        FakeApiServer.await(() -> !server.calls("media/videodetail").isEmpty());
        assertEquals("d1", server.calls("recommend/mainFeed").get(0).form.get("drama_id"));
        assertEquals("e1", server.calls("recommend/mainFeed").get(0).form.get("episode_id"));
        assertEquals("e1", server.calls("media/videodetail").get(0).form.get("episode_id"));

        View page = currentPage(activity);
        assertEquals("Drama One", ((TextView) page.findViewById(R.id.drama_label)).getText().toString());
        assertEquals("Episode 1", ((TextView) page.findViewById(R.id.episode_title)).getText().toString());
        FakeApiServer.await(() -> playing(activity, "e1"));
        // the engine's buffering reaches the page's progress (its second bar)
        assertEquals(100, video(activity).getBufferPercentage());
    }

    @Test
    public void finishedEpisodeMovesOnToTheNextOne() {
        // the video has no metadata: it ends after the episode's duration (60 s)
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 3)));
        // The episode list supplies e2 and e3, the episodes after e1, of 3 in total.
        server.respond("media/episodeList", episodeList(0, episodeInfo("e2", 1), episodeInfo("e3", 2)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        FakeApiServer.await(() -> !server.calls("media/episodeList").isEmpty());
        // `start_num` "1" is the order right after e1's order 0.
        assertEquals("1", server.calls("media/episodeList").get(0).form.get("start_num"));

        // 61 s is just past the 60 s duration from the feed, since no metadata is scripted.
        idle(61_000);
        FakeApiServer.await(() -> playing(activity, "e2"));
        FakeApiServer.await(() -> server.calls("media/videodetail").stream().anyMatch(c -> "e2".equals(c.form.get("episode_id"))));
    }

    /** A finger drag from right to left over the view. */
    static void swipeLeft(View view) {
        int y = view.getHeight() / 2;
        // Goes from 90% to 10% of the width at mid-height. For a width of 1000 that is x 900 to
        // 100.
        drag(view, view.getWidth() * 9 / 10, y, view.getWidth() / 10, y);
    }

    /** A finger drag from bottom to top over the view. */
    static void swipeUp(View view) {
        int x = view.getWidth() / 2;
        drag(view, x, view.getHeight() * 9 / 10, x, view.getHeight() / 10);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share the down time `t`. The ten moves are 10 ms apart, each after the looper
        // clock has moved by 10 ms, and the up comes at t + 110 ms. The final second of idling
        // lets the pager finish settling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            idle(10);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10f, fromY + (toY - fromY) * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(1000);
    }

    @Test
    public void swipingToTheNextEpisodePlaysIt() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 3)));
        server.respond("media/episodeList", episodeList(0, episodeInfo("e2", 1), episodeInfo("e3", 2)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        PageContainer pager = episodePager(activity.getWindow().getDecorView());
        // The swipe needs a next page. Waiting for the list to grow to 3 items ensures e2 has been
        // appended.
        FakeApiServer.await(() -> pager.getAdapter().getItemCount() >= 3);

        swipeLeft(pager.getRecyclerView());
        FakeApiServer.await(() -> playing(activity, "e2"));
        assertEquals("Episode 2", ((TextView) currentPage(activity).findViewById(R.id.episode_title)).getText().toString());
        // Page 0 is still bound after the swipe, and its player must have stopped.
        RecyclerView.ViewHolder left = pager.getRecyclerView().findViewHolderForAdapterPosition(0);
        assertFalse(((QuickVideoView) left.itemView.findViewById(R.id.quick_video_view)).isPlaying());
    }

    @Test
    public void swipingUpOpensTheNextDramaAndReportsTheOneLeft() throws Exception {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1), episode("d2", "Drama Two", "f1", 0, 1)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        // Five seconds of playback, so the report of e1 carries a `play_at` of at least 5.
        idle(5_000);

        swipeUp(dramaPager(activity.getWindow().getDecorView()).getRecyclerView());
        FakeApiServer.await(() -> playing(activity, "f1"));
        assertEquals("Drama Two", ((TextView) currentPage(activity).findViewById(R.id.drama_label)).getText().toString());
        FakeApiServer.await(() -> !server.calls("system/report").isEmpty());
        // `watch_info` is sent as JSON array text. Its first element describes the episode that
        // was left.
        JSONObject watch = new JSONArray(server.calls("system/report").get(0).form.get("watch_info")).getJSONObject(0);
        assertEquals("e1", watch.getString("episode_id"));
        assertTrue(watch.getDouble("play_at") >= 5);
    }

    @Test
    public void doubleTapPausesAndTheButtonResumes() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        View page = currentPage(activity);
        // The page's touch listener is called directly with two down/up pairs 100 ms apart. This
        // tests the double tap without touch dispatch.
        View.OnTouchListener gestures = shadowOf(page).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            gestures.onTouch(page, MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            gestures.onTouch(page, MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        idle(100);
        // The double tap pauses playback and shows the resume button checked next.
        assertEquals(false, video(activity).isPlaying());
        View resume = page.findViewById(R.id.pause_and_resume_view);
        assertEquals(View.VISIBLE, resume.getVisibility());

        resume.performClick();
        FakeApiServer.await(() -> playing(activity, "e1"));
    }

    @Test
    public void praiseSendsTheLikeAndCountsIt() {
        // Liking needs a signed-in user in both account holders, and `setUp` logs both out again.
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        server.respond("media/videodetail", videoDetail("\"like_info\":{\"is_like\":0}"));
        server.respond("interact/episodeLike", "{\"errno\":0}");
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        awaitDetail(activity);
        View page = currentPage(activity);
        TextView count = page.findViewById(R.id.detail_praise_text);
        assertEquals("7", count.getText().toString());

        page.findViewById(R.id.praise_expand_area_view).performClick();
        FakeApiServer.await(() -> !server.calls("interact/episodeLike").isEmpty());
        // `op_type` "1" is sent for the like, with the episode id as `id`.
        assertEquals("1", server.calls("interact/episodeLike").get(0).form.get("op_type"));
        assertEquals("e1", server.calls("interact/episodeLike").get(0).form.get("id"));
        // The count shown goes from the feed's 7 to 8 after the like.
        assertEquals("8", count.getText().toString());
    }

    @Test
    public void shareOpensTheSheetAndCopiesTheLink() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        server.respond("media/videodetail", videoDetail("\"share_info\":{\"title\":\"Watch\",\"url\":\"https://share.example/e1\"}"));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        awaitDetail(activity);

        currentPage(activity).findViewById(R.id.detail_bottom_share_icon).performClick();
        // The share click shows a dialog. The latest dialog is the share sheet, which holds the
        // copy button.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the `share_info` URL from the detail answer on the clipboard.
        assertEquals("https://share.example/e1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        FakeApiServer.await(() -> !server.calls("interact/share").isEmpty());
    }

    @Test
    public void pickingAnEpisodeInTheSelectorPlaysIt() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 3)));
        server.respond("media/episodeList", episodeList(0, episodeInfo("e2", 1), episodeInfo("e3", 2)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        FakeApiServer.await(() -> episodePager(activity.getWindow().getDecorView()).getAdapter().getItemCount() >= 3);

        currentPage(activity).findViewById(R.id.episode_trace_info).performClick();
        // The looper runs for half a second so the selector is showing before it is checked.
        idle(500);
        BottomEpisodeSelectorView selector = Screens.find(activity.getWindow().getDecorView(), BottomEpisodeSelectorView.class);
        assertTrue(selector.isShowing());
        RecyclerView list = Screens.find(selector, RecyclerView.class);
        // Three items: e1 from the feed, plus e2 and e3 from the episode list.
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is e3, the third episode.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        FakeApiServer.await(() -> playing(activity, "e3"));
    }

    @Test
    public void backClosesTheEpisodeCardFirstThenTheScreen() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        currentPage(activity).findViewById(R.id.episode_trace_info).performClick();
        idle(500);
        BottomEpisodeSelectorView selector = Screens.find(activity.getWindow().getDecorView(), BottomEpisodeSelectorView.class);
        assertTrue(selector.isShowing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the selector is open, back is consumed and closes only the selector. The activity
        // keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle(500);
        assertFalse(selector.isShowing());
        assertFalse(activity.isFinishing());

        // `back_view` finishes the screen.
        activity.findViewById(R.id.back_view).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastEpisodeEndsOnRecommendationsThatOpenTheNextDrama() {
        // The 30 s duration from metadata sets where the video ends, which is before the 60 s in
        // the feed. Thirty-one seconds of looper time below pass that end.
        ShadowMediaMetadataRetriever.addMetadata(url("e1"), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        // One episode of drama d2 with a `cmd` link. It is used both as the recommendation's
        // `watch_info` and as the only item of its episode list.
        String next = "{\"drama_id\":\"d2\",\"episode_id\":\"f1\",\"type\":1,\"title\":\"Pilot\","
                + "\"cmd\":\"bddrama://video/detail?drama_id=d2&episode_id=f1\",\"interact_info\":{\"like_count\":1},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"vf1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"" + url("f1") + "\"}}}}";
        server.respond("recommend/ending", "{\"errno\":0,\"data\":{\"text_info\":{\"ending_str\":\"The End\",\"recommend_str\":\"More like this\"},"
                + "\"recommend_list\":[{\"drama_info\":{\"drama_id\":\"d2\",\"title\":\"Drama Two\",\"episode_count\":1},"
                + "\"watch_info\":" + next + ",\"episode_list_info\":{\"list\":[" + next + "]}}]}}");
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));

        idle(31_000);
        FakeApiServer.await(() -> !server.calls("recommend/ending").isEmpty());
        // The ending request names the drama that finished.
        assertEquals("d1", server.calls("recommend/ending").get(0).form.get("drama_id"));
        FakeApiServer.await(() -> {
            View page = currentPage(activity);
            TextView title = page == null ? null : page.findViewById(R.id.end_recommend_title);
            return title != null && "More like this".contentEquals(title.getText());
        });

        Screens.tap(Screens.findText(currentPage(activity), "Drama Two"));
        // Tapping the recommendation starts a new detail screen from the application context.
        Intent opened = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(DramaVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        DramaVideoDetailActivity nextDrama = Screens.start(DramaVideoDetailActivity.class, opened).get();
        FakeApiServer.await(() -> playing(nextDrama, "f1"));
        // No feed request names d2, so f1 plays without a `mainFeed` request for d2.
        assertFalse(server.calls("recommend/mainFeed").stream().anyMatch(c -> "d2".equals(c.form.get("drama_id"))));
    }

    @Test
    public void leavingTheScreenReportsWatchProgress() throws Exception {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        ActivityController<DramaVideoDetailActivity> controller = Screens.start(DramaVideoDetailActivity.class,
                route("bddrama://video/detail?drama_id=d1&episode_id=e1"));
        FakeApiServer.await(() -> playing(controller.get(), "e1"));
        // Twelve seconds of playback, so the report carries a `play_at` of at least 12.
        idle(12_000);

        // Pausing the activity through its controller leads to the `system/report` request checked
        // below.
        controller.pause();
        FakeApiServer.await(() -> !server.calls("system/report").isEmpty());
        JSONObject watch = new JSONArray(server.calls("system/report").get(0).form.get("watch_info")).getJSONObject(0);
        assertEquals("d1", watch.getString("drama_id"));
        assertEquals("e1", watch.getString("episode_id"));
        assertTrue(watch.getDouble("play_at") >= 12);
    }
    @Test
    public void followingTheStarFromTheStaffList() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        server.respond("media/videodetail", videoDetail(""));
        server.respond("interact/follow", "{\"errno\":0}");
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
        FakeApiServer.await(() -> playing(activity, "e1"));
        awaitDetail(activity);

        View strip = currentPage(activity).findViewById(R.id.staff_info_layout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        strip.performClick();
        idle(500);
        // The staff list is a fragment dialog, found among the activity's fragments rather than in
        // the view tree.
        StaffListDialog dialog = (StaffListDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StaffListDialog).findFirst().get();
        FollowView follow = dialog.getView().findViewById(R.id.user_follow);
        assertEquals(0, follow.getStatus());
        follow.performClick();
        // The follow view's status goes from 0 to 1 once the follow is done. The request names the
        // staff user's `uk`, with `op_type` "1".
        FakeApiServer.await(() -> follow.getStatus() == 1);
        assertEquals("u9", server.calls("interact/follow").get(0).form.get("uk"));
        assertEquals("1", server.calls("interact/follow").get(0).form.get("op_type"));
    }

    @Test
    public void playTimesShowMinutesAndSecondsInAHalfHourTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is five and a half hours off UTC. A duration formatted as a clock time in
        // the default zone would show 30 in its minutes, not "01:00" for the 60 s episode.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
            DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=e1");
            FakeApiServer.await(() -> playing(activity, "e1"));
            idle(5_000);
            VideoControlPanel panel = Screens.find(currentPage(activity), VideoControlPanel.class);
            assertEquals("01:00", ((TextView) panel.findViewById(R.id.total_time_big_view)).getText().toString());
            assertTrue(((TextView) panel.findViewById(R.id.current_time_big_view)).getText().toString().startsWith("00:0"));
        } finally {
            // Restored in `finally`, so the default zone does not leak into later tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aColdStartTakesTheImmerseSwitchStoredOff() throws Exception {
        // Stores the switch as off before the class is loaded afresh, the way a new process would
        // find it.
        KVStore.getEngine(Application.getInstance(), "video_detail_config").putInt("immerse_switch", 0);
        try {
            // ImmerseConfig as a new process first loads it, before any config arrives.
            byte[] code = ImmerseConfig.class.getResourceAsStream("ImmerseConfig.class").readAllBytes();
            Class<?> fresh = new ClassLoader(ImmerseConfig.class.getClassLoader()) {
                Class<?> load() {
                    return defineClass(ImmerseConfig.class.getName(), code, 0, code.length);
                }
            }.load();
            assertFalse((Boolean) fresh.getMethod("isImmerseOn").invoke(null));
        } finally {
            // The store is cleared in `finally` so the stored switch does not affect other tests.
            KVStore.getEngine(Application.getInstance(), "video_detail_config").clear();
        }
    }

    @Test
    public void aPraiseWithTheAnimationOffShowsNoAnimation() {
        // Built from the application context, outside any screen. With animation disabled,
        // `showPraise` must add no child view.
        DetailPraiseContainer praise = new DetailPraiseContainer(Application.get());
        praise.setAnimEnable(false);
        praise.showPraise(500, 900);
        assertEquals(0, praise.getChildCount());
    }
}
