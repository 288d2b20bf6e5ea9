/*
 * Drives the home's PtrFrameLayout with synthetic touch drags against FakeApiServer's
 * recommend/hotFeedv2 answer, a one-tab feed with a single drama titled One. Each home test waits
 * until the header is measured, no refresh runs and the content sits at the frame's top padding. A
 * refresh is then judged by whether a new feed request arrives and by the content's top returning
 * to the padding. The last test uses a bare frame to cover a refresh that completes while the
 * frame is detached and reattached.
 */
package com.baidu.hao123.framework.ptr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pulling the home feed down past its header refreshes it; the header closes when it is done. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * has_more 0 and one module holding one drama keep the feed to a single page whose title One
     * can be waited for.
     */
    private static final String FEED = "{\"errno\":0,\"data\":{\"tab_info\":{\"default_tab\":\"pick\",\"list\":["
            + "{\"tab_id\":\"pick\",\"tab_name\":\"Picks\"}]},\"module_info\":{\"has_more\":0,\"list\":["
            + "{\"tpl_name\":\"hotfeed_drama_one_columns\",\"drama_list\":[{\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"One\"},"
            + "\"episode_list_info\":{\"list\":[{\"drama_id\":\"d1\",\"episode_id\":\"e1\"}]}}]}]}}}";

    private HomeActivity home;
    private PtrFrameLayout ptr;
    private View content;

    @Before
    public void freshProcess() {
        // Resets process-wide state through Screens before each test, so each home starts as in a
        // fresh process.
        Screens.newProcess();
    }

    /** The home page with its tab's feed loaded and shown, and its pull header closed. */
    private void openHome() {
        server.respond("recommend/hotFeedv2", FEED);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Application.getInstance(), HomeActivity.class)).setup().get();
        ptr = home.findViewById(R.id.hot_page_Refresh);
        // Child 1 of the frame is the content, whose top offset tracks the pull.
        content = ptr.getChildAt(1);
        // The header height must be above zero before the tests scale their drag distances from
        // it.
        FakeApiServer.await(() -> Screens.findText(home, "One") != null
                && ptr.getHeaderView().getHeight() > 0 && !ptr.isRefreshing() && content.getTop() == ptr.getPaddingTop());
    }

    /** A finger drag down by distance pixels, from the middle of the page (below its top bar). */
    private static void drag(Activity activity, View over, int distance) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        // The touch starts at the view's horizontal middle and a third of the way down. For a view
        // at y=100 with height 900, the drag starts at y=400.
        float x = at[0] + over.getWidth() / 2f;
        float fromY = at[1] + over.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 16 ms apart each add a tenth of the distance. For a distance of 400 the finger
        // goes 40, 80 and on to 400 pixels down, then lifts at 200 ms.
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, fromY + distance * step / 10f, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, fromY + distance, 0));
    }

    @Test
    public void aPullPastTheHeaderRefreshesTheFeedAndTheHeaderClosesAfterwards() {
        openHome();
        int requests = server.calls("recommend/hotFeedv2").size();

        // Four header heights is past the release point, so letting go starts a refresh. The frame
        // reports refreshing, the content stays pushed down and the loading animation is shown.
        drag(home, ptr, ptr.getHeaderView().getHeight() * 4);
        assertTrue(ptr.isRefreshing());
        assertTrue(content.getTop() > ptr.getPaddingTop());
        assertNotNull(Screens.findShown(home.getWindow().getDecorView(), R.id.animation_view_loading));
        FakeApiServer.await(() -> server.calls("recommend/hotFeedv2").size() > requests);

        // Once the new answer arrives, the refresh ends and the header scrolls back until the
        // content's top is at the padding again.
        FakeApiServer.await(() -> !ptr.isRefreshing() && content.getTop() == ptr.getPaddingTop());
    }

    @Test
    public void aShortPullSpringsBackWithoutARefresh() {
        openHome();
        int requests = server.calls("recommend/hotFeedv2").size();

        // A pull of one header height does not start a refresh, so the content springs back and no
        // new feed request goes out.
        drag(home, ptr, ptr.getHeaderView().getHeight());
        assertFalse(ptr.isRefreshing());
        assertTrue(content.getTop() > ptr.getPaddingTop());
        FakeApiServer.await(() -> content.getTop() == ptr.getPaddingTop());
        assertEquals(requests, server.calls("recommend/hotFeedv2").size());
    }

    @Test
    public void aRefreshThatEndsJustBeforeTheLayoutLeavesTheWindowEndsWhenItIsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        PtrFrameLayout frame = new PtrFrameLayout(activity);
        root.addView(frame);
        frame.autoRefresh();
        // Within the loading minimum time, so the end is put off.
        frame.refreshComplete();
        // The end has been put off and has not happened yet, so the frame still reports
        // refreshing.
        assertTrue(frame.isRefreshing());

        // Removing and re-adding the frame detaches and reattaches it. The end that was put off
        // must still run once the frame is back, within a second of looper time.
        root.removeView(frame);
        root.addView(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(frame.isRefreshing());
    }
}
