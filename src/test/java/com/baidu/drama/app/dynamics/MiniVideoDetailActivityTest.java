/*
 * Opens the mini video detail through its scheme, with media/commonVideoDetail answered from
 * VIDEO. It then checks the author and text shown, playback, and the praise request. It also
 * checks the invalid-resource view for a link that has no vid and for a vid the server does not
 * answer.
 */
package com.baidu.drama.app.dynamics;

import android.content.Intent;
import android.view.View;

import com.baidu.drama.Application;
import com.baidu.drama.app.dynamics.detail.video.MiniVideoDetailActivity;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.dramadetail.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini video detail, opened by its scheme: it asks for the video, shows its author and text, and plays it. */
@RunWith(RobolectricTestRunner.class)
public class MiniVideoDetailActivityTest {

    /**
     * Records each request. In the last test media/commonVideoDetail has no answer set, so the
     * request for v404 fails.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * like_count 7 is the count the praise test expects to become 8, and clarity_info gives the
     * player a play_url to start. The author name is shown with an @ prefix.
     */
    static final String VIDEO = "{\"errno\":0,\"data\":{\"thread_id\":\"th9\","
            + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Ann Lee\"},"
            + "\"video_info\":{\"content\":\"Rehearsal clip\",\"interact_info\":{\"like_count\":7,\"comment_count\":2},"
            + "\"like_info\":{\"id\":\"v1\",\"is_like\":0},"
            + "\"play_info\":{\"vid\":\"v1\",\"duration\":30,\"clarity_info\":{\"key\":\"sd\",\"play_url\":\"http://127.0.0.1/v1.mp4\"}}}}}";

    /**
     * Signs out after each test so the praise test's sign-in does not reach the others.
     */
    @After
    public void logout() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    /**
     * Fails unless the scheme resolves to MiniVideoDetailActivity, then builds the activity from
     * that same intent. setup() sends the detail request when the link has a vid.
     */
    private MiniVideoDetailActivity open(String uri) {
        SchemeLauncher.launchScheme(Application.get(), uri);
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(MiniVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MiniVideoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void schemeOpensTheVideoWhichShowsItsAuthorAndTextAndPlays() {
        server.respond("media/commonVideoDetail", VIDEO);
        MiniVideoDetailActivity activity = open("bddrama://miniVideo/detail?vid=v1");

        View root = activity.getWindow().getDecorView();
        shown(root, "@Ann Lee");
        shown(root, "Rehearsal clip");
        assertEquals("v1", server.calls("media/commonVideoDetail").get(0).form.get("vid"));
        QuickVideoView player = activity.findViewById(R.id.quick_video_view);
        // Playback starts asynchronously, so the test waits until the player reports that it is
        // playing.
        FakeApiServer.await(player::isPlaying);
    }

    @Test
    public void praisingTheVideoSendsItAndCountsIt() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        server.respond("media/commonVideoDetail", VIDEO).respond("interact/videoLike", "{\"errno\":0}");
        MiniVideoDetailActivity activity = open("bddrama://miniVideo/detail?vid=v1");
        View root = activity.getWindow().getDecorView();
        shown(root, "7");

        // The count moves to 8 on the tap itself; the videoLike request with op_type 1 and vid v1
        // follows off the main thread.
        activity.findViewById(R.id.praise_icon_view).performClick();
        shown(root, "8");
        FakeApiServer.await(() -> !server.calls("interact/videoLike").isEmpty());
        assertEquals("1", server.calls("interact/videoLike").get(0).form.get("op_type"));
        assertEquals("v1", server.calls("interact/videoLike").get(0).form.get("vid"));
    }

    @Test
    public void aLinkWithoutAVideoShowsTheResourceIsGoneAndAsksNothing() {
        MiniVideoDetailActivity activity = open("bddrama://miniVideo/detail?tab=push");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resourceInvalidView).getVisibility());
        // The main looper's queued work is run first, so a delayed request could not slip past the
        // assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.calls("media/commonVideoDetail").isEmpty());
    }

    @Test
    public void aVideoTheServerCannotGiveShowsTheResourceIsGone() {
        MiniVideoDetailActivity activity = open("bddrama://miniVideo/detail?vid=v404");
        View invalid = activity.findViewById(R.id.resourceInvalidView);
        // The invalid view appears only after the failed request returns, so it is awaited; the
        // request still carried v404.
        FakeApiServer.await(() -> invalid.getVisibility() == View.VISIBLE);
        assertEquals("v404", server.calls("media/commonVideoDetail").get(0).form.get("vid"));
    }
}
