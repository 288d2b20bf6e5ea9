/*
 * Drives the episode screen end to end under Robolectric, with the FakeApiServer rule answering
 * each endpoint. setUp pauses the choreographer, logs out, turns the danmaku toggle on and queues
 * a one-episode feed. Each test queues the barrage endpoints it needs, opens the screen with
 * open(), and moves time with idle() or play(); play() also draws the BarrageView into an
 * offscreen canvas every 20 ms. The requests the screen sent are read back from server.calls and
 * their form fields asserted. close() shuts the screens, re-applies a config with the switch on
 * and logs out again.
 */
package com.baidu.drama.app.detail.danmaku;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.barrage.widget.BarrageView;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.detail.DramaVideoDetailActivityTest;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.danmaku.dialog.DanmakuInputDialog;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Danmaku on the episode screen, as the user meets them: the barrages of the episode come from
 * the server and run over the video, a tap on one opens its like popup, the input at the bottom
 * sends a new one, and the switch hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {

    /**
     * Tests set an endpoint's answer with respond(path, json) and read what the screen sent with
     * calls(path), each call carrying its form fields.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Set by open(); every page helper below reads through it, so they are only usable once a test
     * has opened the screen.
     */
    private DramaVideoDetailActivity activity;
    /**
     * Created on the first play() at the barrage view's size and reused for the rest of the test.
     */
    private Canvas canvas;

    @Before
    public void setUp() throws Exception {
        // The barrage view draws every frame while it runs: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Screens.forgetLastTap();
        // Both the account manager and the user entity are logged out, so tests needing a user
        // call login(), and the others meet the login page when they send or like.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
        // Starts each test with the user's toggle on, whatever the previous test switched.
        DanmakuConfig.setDanmakuToggleOn(1);
        // One episode, e1 of drama d1, whose video id ve1 is the vid every barrage request here is
        // checked against.
        server.respond("recommend/mainFeed", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Author\"},"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\",\"episode_count\":1},"
                + "\"episode_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"type\":1,\"episode_order\":0,"
                + "\"title\":\"Episode 1\",\"interact_info\":{\"like_count\":7},\"like_info\":{\"is_like\":0},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"ve1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"http://127.0.0.1:9/e1.mp4\"}}}}}]}}");
    }

    @After
    public void close() {
        Screens.closeAll();
        // The switch is kept for the process: the next test finds it on again.
        new DanmakuConfig().apply("{\"switch\":1,\"up_popup_duration_seconds\":5,\"up_popup_disappear_seconds\":2}");
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due; with the choreographer
     * paused this is also what lets frames come. Static so the static sign-in helper can use it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Signs in on the same two layers that setUp and close log out of.
     */
    private void login() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
    }

    /**
     * Opens the screen as a link would: the scheme is launched, the intent it started is taken
     * from the shadow application and started through Screens, then the test waits until a page is
     * on screen and its video plays.
     */
    private void open() {
        new SchemeBuilder("bddrama://video/detail?drama_id=d1&episode_id=e1").launch(org.robolectric.RuntimeEnvironment.getApplication());
        Intent intent = shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Screens.start(DramaVideoDetailActivity.class, intent).get();
        FakeApiServer.await(() -> page() != null && video().isPlaying());
    }

    /** The episode page on screen. */
    private View page() {
        // All view lookups go through here, so they always see the page currently shown.
        return DramaVideoDetailActivityTest.currentPage(activity);
    }

    private QuickVideoView video() {
        return page().findViewById(R.id.quick_video_view);
    }

    private ViewGroup danmakuLayer() {
        return page().findViewById(R.id.danmaku_view_container);
    }

    /**
     * Returns the first BarrageView child of the danmaku container, or null when the container has
     * none, which is what the server-switch test expects.
     */
    private BarrageView barrages() {
        ViewGroup layer = danmakuLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof BarrageView) {
                return (BarrageView) layer.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the screen run for millis, the barrage view drawing each frame. */
    private void play(long millis) {
        // Needs a barrage view on screen: its size sets the canvas on the first call.
        BarrageView view = barrages();
        if (canvas == null) {
            canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        }
        // Steps of 20 ms round the time up: play(130) runs t = 0, 20, ... 120, seven steps, 140
        // ms, each followed by one draw.
        for (long t = 0; t < millis; t += 20) {
            idle(20);
            view.draw(canvas);
        }
    }

    /** Taps where a barrage on the top line has just come on: the right edge. */
    private void tapTopLine() {
        // The tap lands 4 px inside the right edge and 3 px below the top, with down and up at the
        // same point 50 ms apart in event time.
        BarrageView view = barrages();
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() - 4;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 3, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 3, 0));
    }

    /** The stand-in sign-in page: the user names an account and signs in. */
    private static void signInOnTheLoginPage(String name) {
        // Takes the latest AlertDialog as the login page, types the name into its first EditText
        // and presses the positive button; the 100 ms idle lets the sign-in be handled before the
        // caller checks for the follow-up request.
        android.app.AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no login page", page);
        assertTrue(page.isShowing());
        EditText account = Screens.find(page.getWindow().getDecorView(), EditText.class);
        account.setText(name);
        page.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Opens the danmaku input from the bar under the video. */
    private DanmakuInputDialog openInput() {
        // The idle lets the dialog fragment be committed; the dialog is then found among the
        // activity's fragments and must be showing, so this fails whenever the input opens
        // nothing.
        page().findViewById(R.id.input_danma_edit).performClick();
        idle(100);
        DanmakuInputDialog dialog = (DanmakuInputDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DanmakuInputDialog).findFirst().orElse(null);
        assertNotNull(dialog);
        assertTrue(dialog.isDialogShowing());
        return dialog;
    }

    private static EditText text(DanmakuInputDialog dialog) {
        // Looked up in the dialog's own window, not the page.
        return dialog.getDialog().findViewById(R.id.danmu_send_edittext);
    }

    private View likePopup() {
        // Found by its tag in the danmaku layer; null until a barrage has been tapped.
        return danmakuLayer().findViewWithTag("like_view");
    }

    @Test
    public void theEpisodesBarragesRunOverTheVideoAndATapLikesOne() {
        // Logged in, so the like goes straight to the server without a login page.
        login();
        // One barrage at second 1, liked by 2 and not by this user.
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[{\"content\":\"hello\","
                + "\"playat\":1,\"reply_id\":\"r1\",\"up_info\":{\"up_count\":2,\"is_uped\":0}}]}}");
        server.respond("interact/barragelike", "{\"errno\":0}");
        open();
        FakeApiServer.await(() -> !server.calls("interact/barragelist").isEmpty());
        FakeApiServer.Call list = server.calls("interact/barragelist").get(0);
        // The list is asked for the episode's vid from second 0.
        assertEquals("ve1", list.form.get("vid"));
        assertEquals("0", list.form.get("playat"));
        FakeApiServer.await(() -> barrages().isPrepared());

        // It comes on at its second, at the right edge of the top line.
        long now = barrages().getCurrentTime();
        // Plays up to the barrage's second plus 60 ms: at current time 300 this is play(760), 38
        // steps to 1060; if already past 1000 it is just 60 ms, three frames.
        play(Math.max(0, 1000 - now) + 60);
        // Pausing keeps the barrage at the right edge, where the tap lands.
        barrages().pause();
        tapTopLine();
        View popup = likePopup();
        assertNotNull(popup);
        assertEquals("hello", ((TextView) popup.findViewById(R.id.barrage_like_text)).getText().toString());
        TextView count = popup.findViewById(R.id.barrage_like_num);
        assertEquals("2", count.getText().toString());

        // Liking sends the barrage's reply_id with the vid and type 1, and the count goes from 2
        // to 3.
        popup.findViewById(R.id.barrage_like_layout).performClick();
        FakeApiServer.await(() -> !server.calls("interact/barragelike").isEmpty());
        FakeApiServer.Call like = server.calls("interact/barragelike").get(0);
        assertEquals("r1", like.form.get("reply_id"));
        assertEquals("ve1", like.form.get("vid"));
        assertEquals("1", like.form.get("type"));
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void theInputSendsABarrageThatComesOnAtOnce() {
        login();
        // An empty list, so the only barrage that can be tapped is the one sent here.
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        server.respond("interact/barrageadd", "{\"errno\":0,\"data\":{\"content\":\"nice\",\"playat\":2,"
                + "\"reply_id\":\"r9\",\"is_self\":true}}");
        open();
        FakeApiServer.await(() -> barrages() != null && barrages().isPrepared());
        // Two seconds in, which is why the sent playat is checked to lie between 1 and 3.
        play(2000);

        DanmakuInputDialog dialog = openInput();
        text(dialog).setText("nice");
        // Lets the text change be handled before the publish tap.
        idle(100);
        dialog.getDialog().findViewById(R.id.publish_btn).performClick();

        FakeApiServer.await(() -> !server.calls("interact/barrageadd").isEmpty());
        FakeApiServer.Call add = server.calls("interact/barrageadd").get(0);
        assertEquals("nice", add.form.get("content"));
        assertEquals("ve1", add.form.get("vid"));
        // With no role picked the role_id is sent, empty.
        assertEquals("", add.form.get("role_id"));
        int second = Integer.parseInt(add.form.get("playat"));
        assertTrue("playat " + second, second >= 1 && second <= 3);
        // A successful send closes the dialog.
        FakeApiServer.await(() -> !dialog.isDialogShowing());

        // The sent barrage is on the top line within 60 ms, and its popup carries the text from
        // the add answer.
        play(60);
        barrages().pause();
        tapTopLine();
        assertNotNull(likePopup());
        assertEquals("nice", ((TextView) likePopup().findViewById(R.id.barrage_like_text)).getText().toString());
    }

    @Test
    public void theSwitchHidesTheBarragesAndIsRemembered() {
        // Logged out here: the switch works without a user.
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[{\"content\":\"hello\",\"playat\":1,\"reply_id\":\"r1\"}]}}");
        open();
        FakeApiServer.await(() -> barrages() != null && barrages().isPrepared());
        TextView input = page().findViewById(R.id.input_danma_edit);
        // While on, the input bar shows the config's default text.
        assertEquals(DanmakuConfig.getDefaultText(), input.getText().toString());

        // Switching off hides the barrage view without removing it and swaps the bar's text for
        // the close text.
        page().findViewById(R.id.switch_danmuku).performClick();
        assertFalse(DanmakuConfig.isDanmakuToggleOn());
        assertEquals(View.INVISIBLE, barrages().getVisibility());
        assertEquals(DanmakuConfig.getCloseText().toString(), input.getText().toString());
        // The input opens nothing while the switch is off.
        input.performClick();
        idle(100);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DanmakuInputDialog));

        // A second tap turns the toggle back on and shows the same view again.
        page().findViewById(R.id.switch_danmuku).performClick();
        assertTrue(DanmakuConfig.isDanmakuToggleOn());
        assertEquals(View.VISIBLE, barrages().getVisibility());
    }

    @Test
    public void pausingTheVideoHoldsTheBarragesUntilItPlaysAgain() {
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        open();
        FakeApiServer.await(() -> barrages() != null && barrages().isPrepared());
        // Half a second in, so the barrage clock has moved before the pause.
        play(500);

        // A double tap pauses the video.
        View page = page();
        // The gestures are fed to the page's own touch listener: two down/up pairs 100 ms apart in
        // event time.
        View.OnTouchListener gestures = shadowOf(page).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            gestures.onTouch(page, MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            gestures.onTouch(page, MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        idle(100);
        assertFalse(video().isPlaying());
        // The first 100 ms let the pause reach the barrages; the clock read after it must not move
        // during the next second.
        play(100);
        long held = barrages().getCurrentTime();
        play(1000);
        assertEquals(held, barrages().getCurrentTime());

        // Resumes through the pause overlay.
        page.findViewById(R.id.pause_and_resume_view).performClick();
        FakeApiServer.await(() -> video().isPlaying());
        // The barrages start again once resumed (their batch is prepared off the main thread).
        FakeApiServer.await(() -> {
            play(20);
            return barrages().getCurrentTime() > held + 500;
        });
    }

    @Test
    public void whenTheServerSwitchesDanmakuOffAnEpisodeWithRolesOpensWithoutThem() {
        // A server config with the switch at 0; the fetch below must apply it before the screen
        // opens.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"barrage_conf\":{\"switch\":0,"
                + "\"up_popup_duration_seconds\":5,\"up_popup_disappear_seconds\":2}}}");
        ConfigLoader.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).fetchRemoteConfig();
        FakeApiServer.await(() -> !DanmakuConfig.isDanmakuSwitchOn());
        // This feed gives the drama a role list, and the video detail answer below is what the
        // page asks once it has opened.
        server.respond("recommend/mainFeed", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Author\"},"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\",\"episode_count\":1,"
                + "\"role_info\":{\"list\":[{\"role_id\":\"ro1\",\"role_name\":\"Hero\"}]}},"
                + "\"episode_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"type\":1,\"episode_order\":0,"
                + "\"title\":\"Episode 1\",\"interact_info\":{\"like_count\":7},\"like_info\":{\"is_like\":0},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"ve1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"http://127.0.0.1:9/e1.mp4\"}}}}}]}}");
        server.respond("media/videodetail", "{\"errno\":0,\"data\":{\"node_info\":{\"node_id\":\"n1\"}}}");
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        open();
        FakeApiServer.await(() -> !server.calls("media/videodetail").isEmpty());
        // Gives the page a second to settle after the detail answer, so anything it would still
        // add would be there.
        idle(1000);

        // With the server switch off there is no input bar, no barrage view and no list request at
        // all.
        assertEquals(View.GONE, page().findViewById(R.id.danmakus_input_view).getVisibility());
        assertEquals(null, barrages());
        assertTrue(server.calls("interact/barragelist").isEmpty());
    }

    // Sending: login, refusal, the word limit

    @Test
    public void sendingWhileLoggedOutAsksForTheLoginAndThenSends() {
        // No login here: the first publish must send nothing.
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        server.respond("interact/barrageadd", "{\"errno\":0,\"data\":{\"content\":\"nice\",\"playat\":1}}");
        open();
        DanmakuInputDialog dialog = openInput();
        text(dialog).setText("nice");
        idle(100);
        dialog.getDialog().findViewById(R.id.publish_btn).performClick();
        idle(100);
        assertTrue(server.calls("interact/barrageadd").isEmpty());

        // After signing in, the barrage waiting in the input is sent with its text.
        signInOnTheLoginPage("alice");
        FakeApiServer.await(() -> !server.calls("interact/barrageadd").isEmpty());
        assertEquals("nice", server.calls("interact/barrageadd").get(0).form.get("content"));
    }

    @Test
    public void aRefusedBarrageShowsTheReasonAndKeepsItsText() {
        login();
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        // A nonzero errno with an errmsg is a refusal.
        server.respond("interact/barrageadd", "{\"errno\":22,\"errmsg\":\"too fast\"}");
        open();
        DanmakuInputDialog dialog = openInput();
        text(dialog).setText("nice");
        idle(100);
        dialog.getDialog().findViewById(R.id.publish_btn).performClick();
        // The refusal's errmsg is shown as a toast, and the dialog stays open with the text kept
        // for another try.
        FakeApiServer.await(() -> "too fast".equals(Screens.latestToast()));
        assertTrue(dialog.isDialogShowing());
        assertEquals("nice", text(dialog).getText().toString());
    }

    @Test
    public void aRolePickedInTheInputSpeaksTheBarrage() {
        login();
        // Two roles, so the role grid must list two items.
        server.respond("recommend/mainFeed", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Author\"},"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\",\"episode_count\":1,"
                + "\"role_info\":{\"list\":[{\"role_id\":\"ro1\",\"role_name\":\"Hero\"},"
                + "{\"role_id\":\"ro2\",\"role_name\":\"Villain\"}]}},"
                + "\"episode_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"type\":1,\"episode_order\":0,"
                + "\"title\":\"Episode 1\",\"interact_info\":{\"like_count\":7},\"like_info\":{\"is_like\":0},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"ve1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"http://127.0.0.1:9/e1.mp4\"}}}}}]}}");
        // The page asks the video detail once it is open; the roles show in the input only after
        // that, hence the wait and the idle below.
        server.respond("media/videodetail", "{\"errno\":0,\"data\":{\"node_info\":{\"node_id\":\"n1\"}}}");
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        server.respond("interact/barrageadd", "{\"errno\":0,\"data\":{\"content\":\"go\",\"playat\":1,"
                + "\"style\":{\"role_id\":\"ro2\"}}}");
        open();
        FakeApiServer.await(() -> !server.calls("media/videodetail").isEmpty());
        idle(200);
        DanmakuInputDialog dialog = openInput();
        View roles = dialog.getDialog().findViewById(R.id.character_choice);
        assertEquals(View.VISIBLE, roles.getVisibility());

        roles.performClick();
        idle(200);
        RecyclerView grid = dialog.getDialog().findViewById(R.id.character_choice_recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is the second role; its name then shows in the chip followed by a colon and a
        // space.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        TextView chip = dialog.getDialog().findViewById(R.id.character_choiced_name);
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertEquals("Villain: ", chip.getText().toString());

        text(dialog).setText("go");
        // A tap soon after the last one is taken for a double tap.
        idle(1000);
        dialog.getDialog().findViewById(R.id.publish_btn).performClick();
        FakeApiServer.await(() -> !server.calls("interact/barrageadd").isEmpty());
        // The picked role's id is sent with the barrage.
        assertEquals("ro2", server.calls("interact/barrageadd").get(0).form.get("role_id"));
    }

    @Test
    public void theInputStopsAtTheWordLimit() {
        login();
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        open();
        DanmakuInputDialog dialog = openInput();
        // The limit comes from the config; with a limit of 30, 35 characters set here are cut to
        // 30.
        int max = DanmakuConfig.getMaxWordNum();
        String longText = new String(new char[max + 5]).replace('\0', 'x');
        text(dialog).setText(longText);
        assertEquals(max, text(dialog).getText().length());

        // Typing past the limit adds nothing and shows the limit toast formatted with the same
        // number.
        text(dialog).append("y");
        assertEquals(max, text(dialog).getText().length());
        assertEquals(String.format(activity.getString(R.string.danmaku_input_max_toast), max), Screens.latestToast());
    }

    // Liking

    @Test
    public void aSecondTapTakesTheLikeBackAndLikingLoggedOutAsksForTheLogin() {
        // Logged out, with one barrage liked by 2.
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[{\"content\":\"hello\","
                + "\"playat\":1,\"reply_id\":\"r1\",\"up_info\":{\"up_count\":2,\"is_uped\":0}}]}}");
        server.respond("interact/barragelike", "{\"errno\":0}");
        open();
        FakeApiServer.await(() -> barrages() != null && barrages().isPrepared());
        long now = barrages().getCurrentTime();
        play(Math.max(0, 1000 - now) + 60);
        barrages().pause();
        tapTopLine();
        View popup = likePopup();
        TextView count = popup.findViewById(R.id.barrage_like_num);

        // Logged out, the like sends nothing and the login page comes up; after sign-in the like
        // goes out with type 1 and the count becomes 3.
        popup.findViewById(R.id.barrage_like_layout).performClick();
        assertTrue(server.calls("interact/barragelike").isEmpty());
        signInOnTheLoginPage("alice");
        FakeApiServer.await(() -> server.calls("interact/barragelike").size() == 1);
        assertEquals("1", server.calls("interact/barragelike").get(0).form.get("type"));
        assertEquals("3", count.getText().toString());

        // A second tap on the same popup takes the like back: undo_type 1, no type, and the count
        // returns to 2.
        popup.findViewById(R.id.barrage_like_layout).performClick();
        FakeApiServer.await(() -> server.calls("interact/barragelike").size() == 2);
        FakeApiServer.Call undo = server.calls("interact/barragelike").get(1);
        assertEquals("1", undo.form.get("undo_type"));
        assertEquals(null, undo.form.get("type"));
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void aServerConfigWithoutTheSwitchLeavesTheBarragesOn() {
        // A server config without a switch field; its default text is what the wait below watches
        // for, proving the config was applied.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"barrage_conf\":{\"default_text\":\"Say it\","
                + "\"up_popup_duration_seconds\":5,\"up_popup_disappear_seconds\":2}}}");
        ConfigLoader.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).fetchRemoteConfig();
        FakeApiServer.await(() -> "Say it".equals(DanmakuConfig.getDefaultText()));
        server.respond("interact/barragelist", "{\"errno\":0,\"data\":{\"list\":[]}}");
        open();
        FakeApiServer.await(() -> barrages() != null && barrages().isPrepared());
        // Without the switch field the input bar stays visible and the barrages load.
        assertEquals(View.VISIBLE, page().findViewById(R.id.danmakus_input_view).getVisibility());
    }
}
