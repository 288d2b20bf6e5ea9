package com.baidu.drama.app.my;

import android.content.Intent;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.profile.MyHistoryFragment;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The watch history page: the dramas the user watched, newest first, and the tip when there are none. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedIn() {
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        MyHistoryFragment.sPendingReload = false;
    }

    private HistoryActivity open() {
        Intent intent = MineActivityTest.open("bddrama://author/watchHistroy");
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    @Test
    public void historyShowsTheWatchedDramaAndEpisode() {
        long now = System.currentTimeMillis() / 1000;
        server.respond("user/watchlist", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"tpl_name\":\"watchlist_drama_normal\",\"watch_time\":\"" + now + "\","
                + "\"drama_info\":{\"drama_id\":\"D1\",\"title\":\"Spring Rain\",\"label_list\":[],\"subscribe_info\":{}},"
                + "\"watch_info\":{\"drama_id\":\"D1\",\"episode_id\":\"E3\",\"title\":\"Reunion\","
                + "\"episode_order_str\":\"第3集\"}}]}}");
        HistoryActivity history = open();
        FakeApiServer.await(() -> MineActivityTest.findText(history.getWindow().getDecorView(), "Spring Rain") != null);
        assertNotNull(MineActivityTest.findText(history.getWindow().getDecorView(), "第3集  Reunion"));
        assertNotNull(MineActivityTest.findText(history.getWindow().getDecorView(), history.getString(R.string.today_shown)));
        assertEquals("1", server.calls("user/watchlist").get(0).form.get("pn"));
        assertEquals("10", server.calls("user/watchlist").get(0).form.get("rn"));
    }

    @Test
    public void emptyHistoryShowsTheTip() {
        server.respond("user/watchlist", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[]}}");
        HistoryActivity history = open();
        String tip = history.getString(R.string.empty_watch_list);
        FakeApiServer.await(() -> {
            android.widget.TextView shown = MineActivityTest.findText(history.getWindow().getDecorView(), tip);
            return shown != null && shown.isShown();
        });
    }
}
