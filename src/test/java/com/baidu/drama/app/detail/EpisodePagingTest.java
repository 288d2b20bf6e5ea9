/*
 * Checks which episode window the episode screen asks media/episodeList for when a drama is opened
 * at a middle or early episode, and where the returned episodes land in the pager. Each test opens
 * the screen through openAt. openAt stubs recommend/mainFeed with the one opened episode, then
 * waits for it to play and for the episode-list request, so the tests can read the first recorded
 * call. The @After closes every screen, so the next test starts without the last one's activities.
 */
package com.baidu.drama.app.detail;

import android.widget.TextView;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.widget.container.PageContainer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.currentPage;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episode;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episodeInfo;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episodeList;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episodePager;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.feed;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.open;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.playing;
import static org.junit.Assert.assertEquals;

/** The episode pager of a drama opened in the middle: which episodes it asks for and where they go. */
@RunWith(RobolectricTestRunner.class)
public class EpisodePagingTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Builds one episode entry per order from from to to, both included; ids are order + 1, so
     * infos(15, 34) gives 20 entries, e16 to e35.
     */
    private static String[] infos(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int order = from; order <= to; order++) {
            list.add(episodeInfo("e" + (order + 1), order));
        }
        return list.toArray(new String[0]);
    }

    private DramaVideoDetailActivity openAt(int order) {
        // The id is one more than the order, so openAt(25) opens e26.
        String id = "e" + (order + 1);
        server.respond("recommend/mainFeed", feed(episode(id, order, 40)));
        DramaVideoDetailActivity activity = open("bddrama://video/detail?drama_id=d1&episode_id=" + id);
        FakeApiServer.await(() -> playing(activity, id));
        // The request goes out after playback starts, so both waits are needed before a caller
        // reads call 0.
        FakeApiServer.await(() -> !server.calls("media/episodeList").isEmpty());
        return activity;
    }

    /** Ten episodes either side: earlier ones go before the current page, later ones after it. */
    @Test
    public void episodesAroundTheCurrentOneLandOnEitherSide() {
        // Stubbed before openAt because the request is made while the screen opens.
        server.respond("media/episodeList", episodeList(1, infos(15, 34)));
        DramaVideoDetailActivity activity = openAt(25);
        FakeApiServer.Call call = server.calls("media/episodeList").get(0);
        // Start 15 is the opened order 25 minus ten; rn 20 asks for twenty episodes, so orders 15
        // to 34.
        assertEquals("15", call.form.get("start_num"));
        assertEquals("20", call.form.get("rn"));

        PageContainer pager = episodePager(activity.getWindow().getDecorView());
        FakeApiServer.await(() -> pager.getAdapter().getItemCount() >= 20);
        // Index 10 because the ten earlier orders, 15 to 24, sit in front of the opened order 25.
        assertEquals(10, pager.getCurrentItem());
        FakeApiServer.await(() -> playing(activity, "e26"));

        // Page 9 holds order 24, whose id is e25, so the screen switches playback to it and shows
        // its title.
        pager.setCurrentItem(9, true);
        FakeApiServer.await(() -> playing(activity, "e25"));
        assertEquals("Episode 25", ((TextView) currentPage(activity).findViewById(R.id.episode_title)).getText().toString());
    }

    /** Fewer than ten before the window: the request starts at the first episode instead. */
    @Test
    public void openingNearTheStartAsksFromTheFirstEpisode() {
        // No episode list is stubbed here; only the request's form is checked. With order 15 the
        // window starts at order 0 and rn 26 covers orders 0 to 25, ten past the opened one.
        DramaVideoDetailActivity activity = openAt(15);
        FakeApiServer.Call call = server.calls("media/episodeList").get(0);
        assertEquals("0", call.form.get("start_num"));
        assertEquals("26", call.form.get("rn"));
    }
}
