/*
 * Tests the interactive messages page, opened through its scheme, with message/messagecenter
 * replies built by the page and follow helpers. The tests cover the card types, following a
 * follower back through interact/follow, pull to refresh, paging by end_cursor and the error
 * view's retry. The Config qualifier gives a 1400dp-tall screen, so the RecyclerView lays out
 * every card that the tests check with isShown. NOW is fixed once per class so every message
 * carries the same make_time.
 */
package com.baidu.drama.app.news;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.MineActivityTest;
import com.baidu.drama.app.news.view.holder.DividerViewHolder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.ptr.PtrFrameLayout;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interactive messages page: its card types, following back, pull to refresh, the next page, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NewsActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private static final long NOW = System.currentTimeMillis() / 1000;

    /** Each test signs in its own account: the messages kept on the device are the account's. */
    private static void login(String name) {
        SapiAccountManager.getInstance().signIn(name);
        UserEntity.get().login();
    }

    /**
     * A user block whose cmd opens that user's page and whose follow_info starts with is_fans 0.
     */
    private static String user(String uk, String name) {
        return "{\"uk\":\"" + uk + "\",\"name\":\"" + name + "\",\"cmd\":\"bddrama://author/other?uk=" + uk + "\","
                + "\"follow_info\":{\"is_show\":1,\"is_fans\":0}}";
    }

    private static String follow(int id, String uk, String name) {
        return "{\"msg_id\":\"" + id + "\",\"tpl_name\":\"message_follow_normal\",\"title\":\"关注了你\","
                + "\"make_time\":" + NOW + ",\"user_info\":" + user(uk, name) + "}";
    }

    /**
     * Wraps messages in a reply; hasMore and endCursor become has_more and end_cursor, and the
     * page sends that end_cursor back when it asks for the next page.
     */
    private static String page(int hasMore, long endCursor, String... messages) {
        return "{\"errno\":0,\"data\":{\"has_more\":" + hasMore + ",\"end_cursor\":" + endCursor
                + ",\"list\":[" + String.join(",", messages) + "]}}";
    }

    private NewsActivity open() {
        Intent intent = MineActivityTest.open("bddrama://message/interactiveMessage");
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    /**
     * Returns the view only when it is on screen, so a TextView that is in the tree but hidden
     * counts as absent.
     */
    private static TextView shown(NewsActivity news, String text) {
        TextView view = MineActivityTest.findText(news.findViewById(R.id.news_inner_recyclerview), text);
        return view != null && view.isShown() ? view : null;
    }

    @Test
    public void messagesShowAsTheirCardsAndAFollowerCanBeFollowedBack() {
        login("news-cards");
        server.respond("interact/follow", "{\"errno\":0}");
        server.respond("message/messagecenter", page(0, 0,
                follow(30, "U3", "Dave"),
                "{\"msg_id\":\"29\",\"tpl_name\":\"message_comment_normal\",\"title\":\"评论了你\",\"make_time\":" + NOW + ","
                        + "\"user_info\":" + user("U4", "Erin") + ",\"comment\":{\"content_status\":1,\"content\":\"nice show\"}}",
                "{\"msg_id\":\"28\",\"tpl_name\":\"message_like_normal\",\"title\":\"赞了你的评论\",\"make_time\":" + NOW + ","
                        + "\"user_info\":" + user("U5", "Finn") + "}",
                "{\"msg_id\":\"27\",\"tpl_name\":\"message_like_aggregation\",\"title\":\"等2人赞了你\",\"make_time\":" + NOW + ","
                        + "\"user_info\":[" + user("U6", "Gina") + "," + user("U7", "Hank") + "]}",
                "{\"msg_id\":\"26\",\"tpl_name\":\"message_gift_normal\",\"title\":\"送了你礼物\"}",
                "{\"msg_id\":\"25\",\"tpl_name\":\"message_system_normal\",\"title\":\"小助手\",\"describe\":\"欢迎来到这里\"}"));
        NewsActivity news = open();
        FakeApiServer.await(() -> shown(news, "Dave") != null);

        assertNotNull(shown(news, "nice show"));
        assertNotNull(shown(news, "Finn"));
        assertNotNull(shown(news, "Gina"));
        assertNotNull(shown(news, "Hank"));
        assertNotNull(shown(news, "欢迎来到这里"));
        // The gift template gets no card, so its title appears nowhere in the window.
        assertNull(MineActivityTest.findText(news.getWindow().getDecorView(), "送了你礼物"));
        assertFalse(news.findViewById(R.id.load_container).isShown());

        // Walks up from the name's TextView to the first ancestor holding a follow button, which
        // is the card of Dave's message.
        View card = (View) shown(news, "Dave").getParent();
        while (card.findViewById(R.id.news_user_follow) == null) {
            card = (View) card.getParent();
        }
        FollowView followBack = card.findViewById(R.id.news_user_follow);
        // Status is 0 before the tap and must become 2 after interact/follow answers errno 0; the
        // request carries the follower's uk, U3.
        assertEquals(0, followBack.getStatus());
        followBack.performClick();
        FakeApiServer.await(() -> followBack.getStatus() == 2);
        assertEquals("U3", server.calls("interact/follow").get(0).form.get("uk"));
    }

    @Test
    public void pullToRefreshPutsNewMessagesOnTopOfASeparator() {
        login("news-refresh");
        server.respond("message/messagecenter", page(0, 0, follow(20, "U3", "Dave")));
        NewsActivity news = open();
        FakeApiServer.await(() -> shown(news, "Dave") != null);

        // The refreshed reply puts the new message 40 ahead of the already-shown message 20.
        server.respond("message/messagecenter", page(0, 0, follow(40, "U8", "Ivy"), follow(20, "U3", "Dave")));
        pull(news.findViewById(R.id.news_inner_ptrlayout));
        FakeApiServer.await(() -> shown(news, "Ivy") != null);

        // Three seconds of main-looper time for the refresh to end before the request count and
        // the refreshing state are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, server.calls("message/messagecenter").size());
        RecyclerView list = news.findViewById(R.id.news_inner_recyclerview);
        // Position 0 is the new card and position 1 a divider that separates it from the older
        // messages.
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof DividerViewHolder);
        assertFalse(((PtrFrameLayout) news.findViewById(R.id.news_inner_ptrlayout)).isRefreshing());
    }

    @Test
    public void theLastPageIsAddedBelowTheFirst() {
        login("news-pages");
        // has_more 1 with end_cursor 10 tells the page more messages exist; the test never
        // scrolls, yet the second request must arrive with end_cursor 10.
        server.respond("message/messagecenter", page(1, 10, follow(30, "U3", "Dave"), follow(20, "U4", "Erin")));
        NewsActivity news = open();
        FakeApiServer.await(() -> shown(news, "Dave") != null);

        server.respond("message/messagecenter", page(0, 0, follow(10, "U5", "Finn")));
        FakeApiServer.await(() -> shown(news, "Finn") != null);
        assertEquals("10", server.calls("message/messagecenter").get(1).form.get("end_cursor"));
        assertNotNull(shown(news, "Erin"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        login("news-error");
        // A body that isn't JSON fails the load and brings up the error view.
        server.respond("message/messagecenter", "not json");
        NewsActivity news = open();
        View error = news.findViewById(R.id.errorview_clickreload);
        FakeApiServer.await(error::isShown);

        server.respond("message/messagecenter", page(0, 0, follow(30, "U3", "Dave")));
        error.performClick();
        FakeApiServer.await(() -> shown(news, "Dave") != null);
        assertFalse(news.findViewById(R.id.load_container).isShown());
    }

    /**
     * Fakes a finger drag at mid width from 20px below the layout's top: 20 moves, 16ms and 40px
     * apart (800px in all), then the finger lifts at 400ms. Afterwards one second of looper time
     * runs.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getTop() + 20;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + 800, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
