package com.baidu.barrage.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.barrage.core.BarrageTouch;
import com.baidu.barrage.data.BarrageData;
import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.BarrageClick;
import com.baidu.barrage.model.BarrageEvent;
import com.baidu.barrage.model.IBarrages;
import com.baidu.barrage.model.android.BarrageContext;
import com.baidu.barrage.model.android.Barrages;
import com.baidu.barrage.parser.BarrageParser;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The barrage engine's view: where each barrage is placed, when it comes on and how the clock runs
 * with start, pause, seek, hide and speed, and which barrage a tap hits. The view is 1000 x 100 px;
 * a barrage's text is measured one pixel a character here and it has 10 px above and below, so a
 * line is 20 px high and there are five lines.
 */
@RunWith(RobolectricTestRunner.class)
public class BarrageViewTest {

    private static final int WIDTH = 1000;
    private static final int HEIGHT = 100;

    private BarrageView view;
    private BarrageContext context;
    private final List<Barrage> shown = new ArrayList<>();
    private final List<Object> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // The view draws a frame on every vsync while it runs: frames then come only as the clock
        // is moved on, so a test can idle the looper.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new BarrageView(activity);
        root.addView(view, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        context = BarrageContext.create();
        view.setCallback(new com.baidu.barrage.core.BarrageRenderer.Callback() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onEventUpdated(BarrageEvent event) {
            }

            @Override
            public void onBarrageShown(Barrage barrage) {
                shown.add(barrage);
            }

            @Override
            public void onDrawingFinished() {
            }
        });
        view.setOnBarrageClickListener(new BarrageTouch.ClickListener() {
            @Override
            public boolean onBarrageClick(BarrageClick click) {
                clicks.add(click.getBarrage());
                return true;
            }

            @Override
            public boolean onViewClick(BarrageTouch touch) {
                clicks.add("view");
                return false;
            }
        }, 20f, 0f);
        idle(0);
    }

    @After
    public void tearDown() {
        BarrageEvent.density = 1f;
    }

    private static Barrage barrage(String text, long time) {
        Barrage barrage = new Barrage();
        barrage.text = text;
        barrage.textSize = 10;
        barrage.setVerticalPadding(10);
        barrage.setTime(time);
        barrage.setClickable(true);
        return barrage;
    }

    /** Prepares the view with the barrages, as the controller does with a parsed batch. */
    private void prepare(Barrage... barrages) {
        final Barrages batch = new Barrages();
        for (Barrage barrage : barrages) {
            batch.addItem(barrage);
        }
        BarrageData data = new BarrageData(new BarrageParser() {
            @Override
            protected IBarrages parseModel() {
                return batch;
            }
        });
        data.load(() -> {
        });
        view.prepare(data, context);
        FakeApiServer.await(view::isPrepared);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the view run for millis, drawing each frame as the screen would. */
    private void play(long millis) {
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            draw();
        }
    }

    /** One frame drawn at the current clock, which places the barrages that are due. */
    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)));
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Placement

    @Test
    public void dueBarragesTakeTheFreeLinesFromTheTop() {
        Barrage a = barrage("aaaaaaaaaa", 0);
        Barrage b = barrage("bbbbbbbbbb", 0);
        Barrage c = barrage("cccccccccc", 0);
        prepare(a, b, c);
        view.start(0);
        draw();

        assertEquals(3, shown.size());
        assertEquals(0f, a.getPosition(), 0f);
        assertEquals(20f, b.getPosition(), 0f);
        assertEquals(40f, c.getPosition(), 0f);
    }

    @Test
    public void aLineIsTakenAgainOnceTheBarrageAheadHasMovedOn() {
        Barrage a = barrage("aaaaaaaaaa", 0);
        Barrage b = barrage("bbbbbbbbbb", 5000);
        // As the detail page sets it: a barrage must not catch up with the one ahead on its line.
        context.preventOverlapping(Collections.singletonMap(Barrage.TYPE_SCROLL_RL, true));
        prepare(a, b);
        view.start(0);
        play(5000);

        assertTrue(b.isShown());
        assertEquals(0f, b.getPosition(), 0f);
    }

    @Test
    public void withAllLinesTakenABarrageIsLeftOutUnlessOverlapOrPriorityLetsItIn() {
        context.setMaximumLines(Collections.singletonMap(Barrage.TYPE_SCROLL_RL, 1));
        // 500 px wide: its tail stays off the right edge for its first 2.6 s.
        Barrage wide = barrage(new String(new char[500]).replace('\0', 'w'), 0);
        Barrage late = barrage("late", 100);
        // A barrage the user sends has priority; it comes once late is left out, wide still there.
        Barrage mine = barrage("mine", 2000);
        mine.priority = 1;
        prepare(wide, late, mine);
        view.start(0);
        play(2100);

        assertTrue(wide.isShown());
        assertFalse(late.isShown());
        assertTrue(mine.isShown());
        assertEquals(0f, mine.getPosition(), 0f);

        view.setOverlapEnabled(true);
        view.seekTo(0);
        play(500);
        assertTrue(late.isShown());
    }

    // Timing, pause, speed, hide and seek

    @Test
    public void aBarrageComesOnAtItsTimeAndTheClockRunsOnlyWhilePlaying() {
        Barrage a = barrage("aaaaaaaaaa", 2000);
        prepare(a);
        view.start(0);
        draw();
        assertFalse(a.isShown());

        idle(1000);
        long atOne = view.getCurrentTime();
        assertTrue("clock " + atOne, atOne >= 900 && atOne <= 1100);
        draw();
        assertFalse(a.isShown());

        play(1100);
        assertTrue(a.isShown());

        view.pause();
        long paused = view.getCurrentTime();
        idle(1000);
        assertEquals(paused, view.getCurrentTime());

        view.resume();
        BarrageEvent.density = 2f;
        idle(1000);
        long fast = view.getCurrentTime() - paused;
        assertTrue("2x speed moved " + fast, fast >= 1800 && fast <= 2200);

        view.hide();
        long hidden = view.getCurrentTime();
        idle(1000);
        assertEquals(hidden, view.getCurrentTime());
    }

    @Test
    public void seekClearsTheScreenAndBarragesComeOnAgainFromThere() {
        Barrage a = barrage("aaaaaaaaaa", 1000);
        Barrage b = barrage("bbbbbbbbbb", 5000);
        prepare(a, b);
        view.start(0);
        play(1100);
        view.pause();
        assertEquals(Collections.singletonList(a), shown);
        assertSame(a, hit(a));

        view.seekTo(4000);
        draw();
        assertNull(hit(a));

        shown.clear();
        view.resume();
        play(1100);
        assertEquals(Collections.singletonList(b), shown);

        shown.clear();
        view.seekTo(900);
        play(200);
        assertEquals(Collections.singletonList(a), shown);
    }

    /** Taps where the barrage came on, at the right edge of its line. */
    private Barrage hit(Barrage barrage) {
        clicks.clear();
        tap(WIDTH - 5, barrage.getPosition() + 5);
        return clicks.isEmpty() || !(clicks.get(0) instanceof Barrage) ? null : (Barrage) clicks.get(0);
    }

    // Clicks

    @Test
    public void aTapOnABarrageReportsThatBarrageAndOtherTapsReportTheView() {
        Barrage a = barrage("aaaaaaaaaa", 0);
        Barrage b = barrage("bbbbbbbbbb", 0);
        b.setClickable(false);
        prepare(a, b);
        view.start(0);
        draw();
        view.pause();

        // a has just come on at the right edge, on the top line.
        tap(WIDTH - 5, 10);
        assertEquals(Collections.<Object>singletonList(a), clicks);

        clicks.clear();
        tap(WIDTH - 5, 30);
        assertEquals(Collections.<Object>singletonList("view"), clicks);

        clicks.clear();
        tap(100, 10);
        assertEquals(Collections.<Object>singletonList("view"), clicks);

        clicks.clear();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH - 5, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, WIDTH - 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, WIDTH - 200, 10, 0));
        assertTrue(clicks.isEmpty());
    }
}
