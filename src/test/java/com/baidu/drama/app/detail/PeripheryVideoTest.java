/*
 * Checks how extra videos of a drama open on the episode screen. Both periphery switches are
 * static fields of PeripheryConfig and are also kept in the periphery_conf key-value store. So
 * setup and teardown reset the fields through reflection, and teardown clears the store too, so no
 * test sees the switches of another. Each test opens LINK. The tests then check the periphery list
 * and detail requests, the switch turned off by system/update, or paging toward earlier videos.
 */
package com.baidu.drama.app.detail;

import android.view.View;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.app.detail.pages.PeripheryConfig;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.widget.container.PageContainer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episodePager;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.idle;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.open;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.playing;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Extra videos of a drama (video_type 1) open on the episode screen while the server's periphery
 * switch allows it; the switch is kept in the app's key-value store.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheryVideoTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The link names a periphery id and video_type 1 and has no episode id.
     */
    private static final String LINK = "bddrama://video/detail?drama_id=d1&video_type=1&periphery_id=p1";

    /** A fresh install: no config cached, no periphery switch stored. */
    @Before
    public void freshInstall() throws Exception {
        Screens.freshInstall(server);
        // Reset after freshInstall so the first read of either switch goes to the store.
        forgetSwitches();
    }

    @After
    public void close() throws Exception {
        Screens.closeAll();
        // Clearing the store and then the cached fields stops a switch written by one test from
        // reaching the next.
        KVStore.getEngine(Application.getInstance(), "periphery_conf").clear();
        forgetSwitches();
    }

    /** A new process: the switches are read again from the store. */
    private static void forgetSwitches() throws Exception {
        // Both fields are static ints; -1 is written to each, which the method's own comment
        // describes as forcing a fresh read from the store.
        for (String name : new String[]{"selectorCardSwitch", "dramaDetailSwitch"}) {
            // getDeclaredField throws if either name no longer exists, so a renamed field fails
            // setup instead of passing silently.
            Field field = PeripheryConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works only because the fields are static.
            field.setInt(null, -1);
        }
    }

    @Test
    public void peripheryLinkOpensAndPlaysTheVideo() {
        // One video, p1, with has_more and pre_has_more both 0, so no further page is due in
        // either direction.
        server.respond("media/peripheryVideoList", "{\"errno\":0,\"data\":{"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\"},\"author_info\":{\"uk\":\"u1\"},"
                + "\"periphery_list_info\":{\"has_more\":0,\"pre_has_more\":0,\"list\":[{\"drama_id\":\"d1\",\"video_type\":1,"
                + "\"periphery_id\":\"p1\",\"title\":\"Behind the scenes\",\"interact_info\":{\"like_count\":1},"
                + "\"periphery_info\":{\"play_info\":{\"vid\":\"vp1\",\"duration\":30,"
                + "\"clarity_info\":{\"play_url\":\"" + url("p1") + "\"}}}}]}}}");
        DramaVideoDetailActivity activity = open(LINK);
        FakeApiServer.await(() -> playing(activity, "p1"));
        FakeApiServer.Call list = server.calls("media/peripheryVideoList").get(0);
        assertEquals("d1", list.form.get("drama_id"));
        // The list request takes the link's periphery id as header_id.
        assertEquals("p1", list.form.get("header_id"));
        // The detail request follows the list, so the test waits for it before reading it.
        FakeApiServer.await(() -> !server.calls("media/peripheryVideoDetail").isEmpty());
        assertEquals("p1", server.calls("media/peripheryVideoDetail").get(0).form.get("periphery_id"));
    }

    @Test
    public void switchTurnedOffByTheServerStaysOffAfterRestart() throws Exception {
        // The list switch is turned off while the detail switch stays on.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"periphery_conf\":{\"list_switch\":0,\"detail_switch\":1}}}");
        ConfigLoader.getInstance(Application.getInstance()).fetchRemoteConfig();
        // The answer is applied on the main thread once its network thread hands it over.
        FakeApiServer.await(() -> !PeripheryConfig.isSelectorCardEnabled());
        // Dropping the cached values makes the open below read the switches back from the store,
        // as after a restart.
        forgetSwitches();

        DramaVideoDetailActivity activity = open(LINK);
        // Half a second lets the screen make any request it would make; the next assertions check
        // that none was made.
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resourceInvalidView).getVisibility());
        assertTrue(server.calls("media/peripheryVideoList").isEmpty());
        // Only the list switch was turned off; the detail switch read back from the store is still
        // on.
        assertTrue(PeripheryConfig.isDramaDetailEnabled());
    }

    /** A page of the drama's periphery videos; a video's number is its order. */
    private static String peripheryList(int preHasMore, String... ids) {
        // Each video's periphery_order is the id without its first letter, so p5 has order 5;
        // has_more is always 0, and preHasMore alone says whether earlier videos exist.
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add("{\"drama_id\":\"d1\",\"video_type\":1,\"periphery_id\":\"" + id + "\",\"periphery_order\":"
                    + id.substring(1) + ",\"interact_info\":{\"like_count\":1},\"periphery_info\":{\"play_info\":{"
                    + "\"vid\":\"v" + id + "\",\"duration\":30,\"clarity_info\":{\"play_url\":\"" + url(id) + "\"}}}}");
        }
        return "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\"},"
                + "\"author_info\":{\"uk\":\"u1\"},\"periphery_list_info\":{\"has_more\":0,\"pre_has_more\":"
                + preHasMore + ",\"list\":[" + String.join(",", list) + "]}}}";
    }

    /** Near the first video of the list, the earlier ones are asked for and come in front of it. */
    @Test
    public void earlierVideosLoadInFrontOfTheList() {
        // The list comes p5 first and p1 last, with pre_has_more 1; the link opens p1.
        server.respond("media/peripheryVideoList", peripheryList(1, "p5", "p4", "p3", "p2", "p1"));
        DramaVideoDetailActivity activity = open(LINK);
        FakeApiServer.await(() -> playing(activity, "p1"));
        // Opening alone has not yet asked for the earlier page.
        assertEquals(1, server.calls("media/peripheryVideoList").size());

        // The next answer holds only p6 and sets pre_has_more 0, so no further earlier page is
        // due.
        server.respond("media/peripheryVideoList", peripheryList(0, "p6"));
        PageContainer pager = episodePager(activity.getWindow().getDecorView());
        // Index 2 is two pages from the front of the five-video list, which brings on the earlier
        // request.
        pager.setCurrentItem(2, true);
        FakeApiServer.await(() -> server.calls("media/peripheryVideoList").size() == 2);
        // The earlier page is asked for relative to p5, the video then at the front.
        assertEquals("p5", server.calls("media/peripheryVideoList").get(1).form.get("header_id"));
        // Six pages: the five first loaded and p6.
        FakeApiServer.await(() -> pager.getAdapter().getItemCount() == 6);
        // p6 went in front, so it now sits at index 0.
        pager.setCurrentItem(0, false);
        FakeApiServer.await(() -> playing(activity, "p6"));
    }
}
