/*
 * Tests of what the episode screen shows for each answer to `recommend/mainFeed` and
 * `media/videodetail`, and for a video that will not open. They reuse the JSON builders and view
 * lookups of `DramaVideoDetailActivityTest`. Each test scripts the server answers and opens a link
 * through the app's router. It then polls with `FakeApiServer.await` until the expected view state
 * appears. The last three tests cover where playback starts: from the feed's `aim_info.play_at` in
 * whole seconds, or from a `play_at` link parameter given as text.
 */
package com.baidu.drama.app.detail;

import android.media.MediaMetadataRetriever;
import android.view.View;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;


import common.ui.widget.EmptyView;
import common.ui.widget.ErrorView;

import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episode;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.feed;
import static com.baidu.drama.app.home.Screens.find;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.currentPage;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.idle;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.open;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.playing;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.url;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the episode screen shows for each answer of the detail feed and the episode detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailLoadTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * The link names both drama d1 and episode e1, which is what the feed builders use by default.
     */
    private static final String LINK = "bddrama://video/detail?drama_id=d1&episode_id=e1";

    @Test
    public void linkWithoutDramaShowsInvalidResourceAndAsksNothing() {
        // Without `drama_id`, the screen shows the invalid-resource view and never requests the
        // feed. The check below relies on this.
        DramaVideoDetailActivity activity = open("bddrama://video/detail?episode_id=e1");
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resourceInvalidView).getVisibility());
        assertTrue(server.calls("recommend/mainFeed").isEmpty());
    }

    @Test
    public void feedThatNeedsLoginShowsInvalidResource() {
        // With errno 331002 as the feed answer, the screen shows the invalid-resource view, not
        // the error view.
        server.respond("recommend/mainFeed", "{\"errno\":331002}");
        DramaVideoDetailActivity activity = open(LINK);
        View invalid = activity.findViewById(R.id.resourceInvalidView);
        FakeApiServer.await(() -> invalid.getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyFeedShowsTheEmptyView() {
        // `feed()` with no items answers with an empty `list`, which leads to the empty view.
        server.respond("recommend/mainFeed", feed());
        DramaVideoDetailActivity activity = open(LINK);
        EmptyView empty = find(activity.getWindow().getDecorView(), EmptyView.class);
        FakeApiServer.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedFeedShowsErrorAndRetryLoadsIt() {
        // No feed answer is scripted yet, so the first load ends in the error view.
        DramaVideoDetailActivity activity = open(LINK);
        ErrorView error = find(activity.getWindow().getDecorView(), ErrorView.class);
        FakeApiServer.await(() -> error.getVisibility() == View.VISIBLE);

        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        // Clicking reload sends a second `mainFeed` request, which now gets one episode. That is
        // why two calls are counted below.
        error.findViewById(R.id.errorview_clickreload).performClick();
        FakeApiServer.await(() -> playing(activity, "e1"));
        assertEquals(2, server.calls("recommend/mainFeed").size());
    }

    @Test
    public void episodeTheServerRefusesHidesTheVideo() {
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        server.respond("media/videodetail", "{\"errno\":331002,\"errmsg\":\"login\"}");
        DramaVideoDetailActivity activity = open(LINK);
        // Waiting for the detail request alone is not enough. The page applies the refused answer
        // afterwards, so the invalid-resource view is awaited next.
        FakeApiServer.await(() -> !server.calls("media/videodetail").isEmpty());
        FakeApiServer.await(() -> currentPage(activity).findViewById(R.id.resourceInvalidView).getVisibility() == View.VISIBLE);
        // The video is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, video(activity).getVisibility());
    }

    @Test
    public void videoThatFailsToOpenShowsRetryWhichPlaysIt() throws Exception {
        // Robolectric's metadata retriever throws for e1's URL, so opening that video fails and
        // the page shows its video error view.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url("e1")), new IllegalArgumentException("no video"));
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        DramaVideoDetailActivity activity = open(LINK);
        FakeApiServer.await(() -> currentPage(activity) != null
                && currentPage(activity).findViewById(R.id.video_error_view).getVisibility() == View.VISIBLE);

        // Clearing the scripted exception before the restart click lets the second attempt open
        // the video.
        ShadowMediaMetadataRetriever.reset();
        Screens.forgetLastTap();
        currentPage(activity).findViewById(R.id.restart_button).performClick();
        FakeApiServer.await(() -> playing(activity, "e1"));
        assertEquals(View.GONE, currentPage(activity).findViewById(R.id.video_error_view).getVisibility());
    }

    /** The feed's aim_info names the saved position of the episode; playback resumes there. */
    @Test
    public void savedProgressResumesWhereTheUserLeft() {
        // A 60 000 ms duration makes the video 60 s long. The saved position at 30 s therefore
        // lies inside it, and after resuming the position is at least 30 × 1000 = 30 000 ms.
        ShadowMediaMetadataRetriever.addMetadata(url("e1"), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        server.respond("recommend/mainFeed", aimed(30));
        DramaVideoDetailActivity activity = open(LINK);
        FakeApiServer.await(() -> playing(activity, "e1"));
        idle(100);
        assertTrue(video(activity).getCurrentPosition() >= 30_000);
    }

    @Test
    public void progressNearTheEndStartsOver() {
        ShadowMediaMetadataRetriever.addMetadata(url("e1"), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // A saved position at 58 s of a 60 s video leads to playback from the start. The position
        // stays under 3 000 ms even after 100 ms of looper time.
        server.respond("recommend/mainFeed", aimed(58));
        DramaVideoDetailActivity activity = open(LINK);
        FakeApiServer.await(() -> playing(activity, "e1"));
        idle(100);
        assertTrue(video(activity).getCurrentPosition() < 3_000);
    }

    /** A link (a push, a shared scheme) carries play_at as text; playback starts there. */
    @Test
    public void linkWithPlayAtStartsThere() {
        ShadowMediaMetadataRetriever.addMetadata(url("e1"), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        // `play_at` is read as seconds from the link text, so "20.5" gives 20 500 ms.
        DramaVideoDetailActivity activity = open(LINK + "&play_at=20.5");
        FakeApiServer.await(() -> playing(activity, "e1"));
        idle(100);
        assertTrue(video(activity).getCurrentPosition() >= 20_500);
    }

    /**
     * Builds a one-episode feed whose `aim_info` points at d1/e1. `play_at` is written as an
     * unquoted integer number of seconds.
     */
    private static String aimed(int playAt) {
        return "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[" + episode("e1", 0, 1) + "],"
                + "\"aim_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"play_at\":" + playAt + "}}}";
    }
}
