/*
 * Drives DanmakuController as the player would and checks what its BarrageView shows and what it
 * asks interact/barragelist for. Each test gets a bare activity with a 400×300 container, into
 * which the controller puts the BarrageView as first child. A state callback records each barrage
 * shown. The Choreographer is paused, so frames are drawn only by play(), which draws on an
 * offscreen bitmap. Main-looper time moves only through idle(), and play() pushes the position as
 * the player does. Requests are answered by the rule's fake server, stubbed per test.
 */
package com.baidu.drama.app.detail.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.baidu.barrage.controller.callback.StateCallback;
import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.android.DefaultBarrageConfig;
import com.baidu.barrage.widget.BarrageView;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.drama.app.detail.player.stats.DanmaKuControlPlugin;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.player.foundation.dispatch.AsyncPlayer;
import com.baidu.minivideo.player.foundation.thread.BackgroundHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The danmaku layer of the episode page, driven as the player drives it: the vid is bound at the
 * first frame, the position is pushed every 100 ms, and pause, resume, seek, speed and the switch
 * come from the player and the page. The barrages come from interact/barragelist, ten seconds a
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuControllerTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private FragmentActivity activity;
    private FrameLayout container;
    private DanmakuController controller;
    private BarrageView view;
    /**
     * Texts in the order onBarrageShown reported them; shownBarrages keeps the same barrages so
     * their lines can be compared.
     */
    private final List<String> shown = new ArrayList<>();
    private final List<Barrage> shownBarrages = new ArrayList<>();
    private Canvas canvas;

    static String page(String... items) {
        return "{\"errno\":0,\"data\":{\"list\":[" + String.join(",", items) + "]}}";
    }

    /**
     * playat is in seconds while positions are pushed in milliseconds, so item("first", 1) is due
     * at 1000 ms; the reply id is derived from the content, r-first.
     */
    static String item(String content, double playat) {
        return "{\"content\":\"" + content + "\",\"playat\":" + playat + ",\"reply_id\":\"r-" + content + "\"}";
    }

    @Before
    public void setUp() {
        // With the Choreographer paused, no frame is drawn unless a test calls view.draw.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(400, 300));
        controller = new DanmakuController(activity, container);
        controller.addStateCallback(new StateCallback() {
            @Override
            public void onBarrageShown(boolean ready, Barrage barrage) {
                shown.add(barrage.text);
                shownBarrages.add(barrage);
            }
        });
        // Relies on the controller having added its BarrageView as the container's first child.
        view = (BarrageView) container.getChildAt(0);
        // Runs whatever the controller posted while it was built.
        idle(0);
        canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays millis of video: the frames are drawn and the position is pushed every 100 ms. */
    private void play(int from, int millis) {
        // One frame every 20 ms; the position goes out when t is a multiple of 100, so play(0,
        // 2500) draws 125 frames and pushes 0, 100, … 2400.
        for (int t = 0; t < millis; t += 20) {
            idle(20);
            view.draw(canvas);
            if (t % 100 == 0) {
                controller.setPosition(from + t);
            }
        }
    }

    private void awaitCalls(int count) {
        FakeApiServer.await(() -> server.calls("interact/barragelist").size() >= count);
    }

    private String playat(int call) {
        return server.calls("interact/barragelist").get(call).form.get("playat");
    }

    // Loading, page by page

    @Test
    public void theBarragesOfTheVideoLoadPageByPageAsItPlays() {
        // One page with barrages at 1 s and 2 s.
        server.respond("interact/barragelist", page(item("first", 1), item("second", 2)));
        controller.bindVideoVid("v1");
        controller.setPosition(0);
        awaitCalls(1);
        FakeApiServer.Call call = server.calls("interact/barragelist").get(0);
        assertEquals("v1", call.form.get("vid"));
        // The first page starts at second 0.
        assertEquals("0", call.form.get("playat"));
        FakeApiServer.await(view::isPrepared);

        play(0, 2500);
        assertEquals(Arrays.asList("first", "second"), shown);
        // At 2.5 s the 0–10 s page is far from its end, so no second request yet.
        assertEquals(1, server.calls("interact/barragelist").size());

        // Three seconds before the page ends, the next one is asked for and joins the running view.
        server.respond("interact/barragelist", page(item("eleventh", 11)));
        // Plays to 7100 ms; the last push is 7000 ms, three seconds before the page ends at 10 s.
        play(2500, 4600);
        awaitCalls(2);
        // The second page starts at second 10.
        assertEquals("10", playat(1));
        // The seek lands just before 11 s, so 400 ms of play reaches eleventh.
        controller.seekTo(10800);
        play(10800, 400);
        assertEquals(Arrays.asList("first", "second", "eleventh"), shown);
    }

    @Test
    public void aFailedLoadIsTriedAgainOnTheNextTick() {
        // No answer: the request fails.
        controller.bindVideoVid("v1");
        // Nothing is stubbed, so this first request fails.
        controller.setPosition(0);
        awaitCalls(1);
        // Lets the failure reach the main looper before a page is stubbed.
        idle(200);

        server.respond("interact/barragelist", page(item("first", 1)));
        // Up to 50 rounds of 100 ms of play, each followed by 20 ms of real time for work that
        // idle alone does not advance; stops once the retry is seen.
        for (int i = 0; i < 50 && server.calls("interact/barragelist").size() < 2; i++) {
            play(100 * i, 100);
            sleep();
        }
        assertEquals(2, server.calls("interact/barragelist").size());
        FakeApiServer.await(view::isPrepared);
    }

    @Test
    public void aPageTheServerKeepsRefusingIsGivenUpAfterFourTries() {
        // Every answer carries errno 1.
        server.respond("interact/barragelist", "{\"errno\":1,\"errmsg\":\"busy\"}");
        controller.bindVideoVid("v1");
        // Sixty ticks at the same position; with four calls expected, the retries stop well before
        // the loop ends.
        for (int i = 0; i < 60; i++) {
            controller.setPosition(1000);
            idle(20);
            sleep();
        }
        assertEquals(4, server.calls("interact/barragelist").size());
        // No page was accepted, so the view was never prepared.
        assertFalse(view.isPrepared());
    }

    @Test
    public void nothingLoadsBeforeTheVideoIsBound() {
        server.respond("interact/barragelist", page(item("first", 1)));
        // A position without a bound vid must not start loading.
        controller.setPosition(0);
        idle(300);
        sleep();
        idle(300);
        assertTrue(server.calls("interact/barragelist").isEmpty());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }

    // Seek, pause, resume, hide, show

    @Test
    public void aSeekBackToTheStartLoadsAgainAndALaterSeekMovesTheBarrages() {
        server.respond("interact/barragelist", page(item("first", 1), item("fifth", 5)));
        controller.bindVideoVid("v1");
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);

        // From 4.5 s, 800 ms of play passes 5 s only; first, due at 1 s, stays behind the seek.
        controller.seekTo(4500);
        play(4500, 800);
        assertEquals(Arrays.asList("fifth"), shown);

        shown.clear();
        // Seeking back to 0.5 s loads the first page again, at second 0.
        controller.seekTo(500);
        play(500, 100);
        awaitCalls(2);
        assertEquals("0", playat(1));
        FakeApiServer.await(view::isPrepared);
        // Plays 600 to 1200 ms, across first at 1 s.
        play(600, 600);
        assertEquals(Arrays.asList("first"), shown);
    }

    @Test
    public void pauseStopsTheBarragesAndResumeStartsThemAfterAShortDelay() {
        server.respond("interact/barragelist", page(item("first", 1)));
        controller.bindVideoVid("v1");
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);
        play(0, 200);

        controller.pauseDanmaku();
        // The view's time must stay at this value while paused, even as frames are drawn.
        long paused = view.getCurrentTime();
        play(200, 2000);
        assertEquals(paused, view.getCurrentTime());
        assertTrue(shown.isEmpty());

        // A pause within the delay wins.
        controller.resumeDanmaku();
        // 50 ms is still inside the resume delay, so the pause that follows cancels the resume.
        idle(50);
        controller.pauseDanmaku();
        idle(500);
        assertEquals(paused, view.getCurrentTime());

        controller.resumeDanmaku();
        // 1200 ms of play from 200 ms crosses first at 1 s.
        play(200, 1200);
        assertEquals(Arrays.asList("first"), shown);
    }

    @Test
    public void hiddenBarragesStopAndAShowWhilePausedWaitsForTheResume() {
        server.respond("interact/barragelist", page(item("first", 1), item("sixth", 6)));
        controller.bindVideoVid("v1");
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);

        // Hiding makes the view invisible and stops its clock.
        controller.hideDanmaku();
        assertEquals(View.INVISIBLE, view.getVisibility());
        long hidden = view.getCurrentTime();
        idle(2000);
        assertEquals(hidden, view.getCurrentTime());

        // The switch turned on while the video is paused: shown once playback resumes, from
        // where the video is.
        controller.showDanmaku(0, false);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The position is pushed before resuming so the barrages restart at 5.5 s; 700 ms of play
        // reaches sixth at 6 s and skips first.
        controller.setPosition(5500);
        controller.resumeDanmaku();
        assertEquals(View.VISIBLE, view.getVisibility());
        play(5500, 700);
        assertEquals(Arrays.asList("sixth"), shown);
    }

    // What the user adds and clicks

    @Test
    public void aSentBarrageComesOnAtOnceAndAClickOnABarrageReportsItsDanmaku() {
        // Four barrages all due at 1 s.
        server.respond("interact/barragelist", page(item("a", 1), item("b", 1), item("c", 1), item("d", 1)));
        controller.bindVideoVid("v1");
        final List<Danmaku> clicked = new ArrayList<>();
        controller.setBarrageClickListener((model, position) -> clicked.add(model));
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);
        play(0, 1100);
        // Three lines at most: the fourth one runs over the line with the most room.
        assertEquals(Arrays.asList("a", "b", "c", "d"), shown);
        // Collects the distinct line positions of the shown barrages; three lines for four
        // barrages means two share one line.
        List<Float> lines = new ArrayList<>();
        for (Barrage barrage : shownBarrages) {
            if (!lines.contains(barrage.getPosition())) {
                lines.add(barrage.getPosition());
            }
        }
        assertEquals(3, lines.size());

        Danmaku mine = new Danmaku();
        mine.setContent("mine");
        controller.addDanmaku(mine);
        // Two frames of 20 ms are enough for the sent barrage to appear.
        play(1100, 40);
        assertEquals(Arrays.asList("a", "b", "c", "d", "mine"), shown);
        assertTrue(mine.getVisible());

        // Paused, the barrages keep still under the touch.
        controller.pauseDanmaku();
        long now = SystemClock.uptimeMillis();
        // The point is two pixels in from the view's top right corner.
        float x = view.getWidth() - 2;
        float y = 2;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, clicked.size());
        // The click reports a danmaku whose content was among those shown.
        assertTrue(shown.contains(clicked.get(0).getContent()));
    }

    // The player's calls, which it makes on its job thread

    @Test
    public void anEpisodeEndingWhileAFrameIsDrawnStopsTheBarragesOnceTheFrameIsDone() {
        // A real job handler and player, with the control plugin, so the episode's end reaches the
        // controller from the job thread.
        BackgroundHandler jobs = new BackgroundHandler();
        AsyncPlayer player = new AsyncPlayer(jobs);
        player.addPlugin(new DanmaKuControlPlugin(controller));
        server.respond("interact/barragelist", page(item("first", 1), item("second", 1)));
        controller.bindVideoVid("v1");
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);

        play(0, 1100);
        assertEquals(Arrays.asList("first", "second"), shown);

        // The episode ends as a frame puts a barrage that has come due on its line (the home's
        // recommend tab, which plays it again)...
        Barrage due = new Barrage();
        due.text = "due";
        due.textSize = 30;
        // Stamped with the view's current time so the next frame finds it due and measures it.
        due.setTime(view.getCurrentTime());
        due.setStyle(new DefaultBarrageConfig() {
            @Override
            public void measure(Barrage barrage, TextPaint paint) {
                // Ends the episode from inside measure, that is in the middle of a frame, before
                // the barrage is laid out.
                complete(player, jobs);
                super.measure(barrage, paint);
            }
        });
        view.addBarrage(due);
        view.draw(canvas);
        idle(20);
        // Once the frame has finished and the looper has run, the view must no longer be prepared.
        assertFalse(view.isPrepared());

        // ... and as a frame draws the barrages on screen (the episode page).
        controller.setPosition(0);
        FakeApiServer.await(view::isPrepared);
        play(0, 1100);
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            private boolean ended;

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                super.drawBitmap(bitmap, left, top, paint);
                // The flag ends the episode on the first bitmap drawn only, not on every one.
                if (!ended) {
                    ended = true;
                    complete(player, jobs);
                }
            }
        });
        idle(20);
        assertFalse(view.isPrepared());
    }

    /** The video's end, handed to the player's plugins on its job thread; returns once they have heard it. */
    private static void complete(AsyncPlayer player, BackgroundHandler jobs) {
        // Starts the end on the player.
        player.onCompletion();
        CountDownLatch heard = new CountDownLatch(1);
        // The count-down is posted to the same job handler, and the doc comment above relies on it
        // running after the plugins have handled the end.
        jobs.postOrRun(heard::countDown);
        try {
            // Five seconds bounds the wait, so a stuck job thread fails the test instead of
            // hanging it.
            assertTrue(heard.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // An interrupt during the wait fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }
}
