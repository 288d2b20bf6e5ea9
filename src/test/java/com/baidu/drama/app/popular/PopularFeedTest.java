/*
 * Tests the home's hot tab against recommend/hotFeedv2. feed builds a reply with two tabs, choice
 * as the default, and one one-column card per title. Each test starts from a fresh install, opens
 * HomeActivity through Screens and waits for titles to appear. The tests cover opening a drama's
 * detail, refreshing by tapping the tab again, paging on scroll, retrying after a failed page or
 * first load, the empty state, a cached feed at the next start and a vertical card without a play
 * count. @After closes the screens so the next test starts from none.
 */
package com.baidu.drama.app.popular;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.baidu.drama.app.home.Screens.findShown;
import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot feed: the home's hot tab shows the tabs and dramas the API sends; a drama opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class PopularFeedTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * clientSwitch is spliced in raw right after data's opening brace, so a non-empty value must
     * end with a comma, as in the caching test. Cards are joined by commas with none before the
     * first, and no titles give an empty list.
     */
    static String feed(String clientSwitch, int hasMore, String... dramas) {
        StringBuilder list = new StringBuilder();
        for (String drama : dramas) {
            list.append(list.length() == 0 ? "" : ",").append(oneColumn(drama));
        }
        return "{\"errno\":0,\"data\":{" + clientSwitch
                + "\"tab_info\":{\"default_tab\":\"choice\",\"list\":["
                + "{\"tab_id\":\"choice\",\"tab_name\":\"Picks\"},{\"tab_id\":\"latest\",\"tab_name\":\"Fresh\"}]},"
                + "\"module_info\":{\"has_more\":" + hasMore + ",\"list\":[" + list + "]}}}";
    }

    /**
     * The drama id is the title with spaces turned to underscores: "Drama One" gives "Drama_One",
     * the id the detail intent must carry. The single episode's cmd is the detail scheme for that
     * id.
     */
    static String oneColumn(String title) {
        String id = title.replace(' ', '_');
        return "{\"tpl_name\":\"hotfeed_drama_one_columns\",\"drama_list\":[{"
                + "\"drama_info\":{\"drama_id\":\"" + id + "\",\"title\":\"" + title + "\"},"
                + "\"episode_list_info\":{\"list\":[{\"drama_id\":\"" + id + "\",\"episode_id\":\"" + id + "_e1\","
                + "\"cmd\":\"bddrama://video/detail?drama_id=" + id + "\"}]}}]}";
    }

    /**
     * titles("Drama", 3) gives "Drama 1", "Drama 2", "Drama 3"; the numbering starts at 1.
     */
    static String[] titles(String prefix, int count) {
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            titles[i] = prefix + " " + (i + 1);
        }
        return titles;
    }

    @Before
    public void freshInstall() {
        Screens.freshInstall(server);
    }

    @Test
    public void hotTabShowsTheFeedAndADramaOpensItsDetail() {
        server.respond("recommend/hotFeedv2", feed("", 0, "Drama One"));
        HomeActivity home = Screens.home().get();

        FakeApiServer.await(() -> findText(home, "Drama One") != null);
        assertNotNull(findText(home, "Picks"));
        assertNotNull(findText(home, "Fresh"));

        tap(findText(home, "Drama One"));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DramaVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Drama_One", opened.getStringExtra("drama_id"));
    }

    @Test
    public void tappingTheHotTabAgainRefreshesTheFeed() {
        server.respond("recommend/hotFeedv2", feed("", 0, "Drama One"));
        HomeActivity home = Screens.home().get();
        FakeApiServer.await(() -> findText(home, "Drama One") != null);
        // Lets a second pass after the load before the hot tab is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        server.respond("recommend/hotFeedv2", feed("", 0, "Drama Fresh"));
        tap(findText(home, "热门"));
        FakeApiServer.await(() -> findText(home, "Drama Fresh") != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfTheTab() {
        // Ten dramas with has_more 1, so reaching the end must request page 2 of the choice tab;
        // the second reply holds one more drama.
        server.respond("recommend/hotFeedv2", feed("", 1, titles("Drama", 10)));
        HomeActivity home = Screens.home().get();
        FakeApiServer.await(() -> findText(home, "Drama 1") != null);
        server.respond("recommend/hotFeedv2", feed("", 0, "Drama Eleven"));

        RecyclerView list = (RecyclerView) findShown(home.getWindow().getDecorView(), R.id.feed_container_list);
        // Scrolls far past the end so the last card is reached and the next page is requested.
        list.scrollBy(0, 100_000);
        FakeApiServer.await(() -> server.calls("recommend/hotFeedv2").stream()
                .anyMatch(call -> "choice".equals(call.form.get("tab")) && "2".equals(call.form.get("pn"))));
        // Waits for the second page to be added to the adapter before the new card is scrolled
        // into view.
        FakeApiServer.await(() -> list.getAdapter().getItemCount() > 11);
        list.scrollToPosition(10);
        FakeApiServer.await(() -> findText(home, "Drama Eleven") != null);
    }

    @Test
    public void cardsShownWhileTheNextPageLoadsCanStillBeRecycled() {
        server.respond("recommend/hotFeedv2", feed("", 1, titles("Drama", 10)));
        HomeActivity home = Screens.home().get();
        FakeApiServer.await(() -> findText(home, "Drama 1") != null);
        server.respond("recommend/hotFeedv2", feed("", 0, "Drama Eleven"));

        RecyclerView list = (RecyclerView) findShown(home.getWindow().getDecorView(), R.id.feed_container_list);
        list.scrollBy(0, 100_000);
        FakeApiServer.await(() -> list.getAdapter().getItemCount() > 11);
        // Runs posted work after the next page arrives; then every attached card's holder must be
        // recyclable.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildViewHolder(list.getChildAt(i)).isRecyclable());
        }
    }

    @Test
    public void aFailedNextPageOffersARetryInTheFooter() {
        server.respond("recommend/hotFeedv2", feed("", 1, titles("Drama", 10)));
        HomeActivity home = Screens.home().get();
        FakeApiServer.await(() -> findText(home, "Drama 1") != null);
        // errno 1 fails the next page: the footer must offer the error_label text as a retry and a
        // server_error toast must appear.
        server.respond("recommend/hotFeedv2", "{\"errno\":1}");

        RecyclerView list = (RecyclerView) findShown(home.getWindow().getDecorView(), R.id.feed_container_list);
        list.scrollBy(0, 100_000);
        String retry = home.getString(R.string.error_label);
        FakeApiServer.await(() -> findText(list, retry) != null);
        assertEquals(home.getString(R.string.server_error), Screens.latestToast());

        server.respond("recommend/hotFeedv2", feed("", 0, "Drama Eleven"));
        // Tapping the footer text requests the page again, now answered with Drama Eleven.
        tap(findText(list, retry));
        FakeApiServer.await(() -> list.getAdapter().getItemCount() > 11);
        list.scrollToPosition(10);
        FakeApiServer.await(() -> findText(home, "Drama Eleven") != null);
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoadsTheFeed() {
        // Nothing is primed for hotFeedv2 here, so the first load fails.
        HomeActivity home = Screens.home().get();
        // The tab beside it fails as well and shows its own retry view: only this tab's is meant.
        View page = Screens.find(home.getWindow().getDecorView(), HomePopularPageView.class);
        FakeApiServer.await(() -> findShown(page, R.id.errorview_clickreload) != null);

        server.respond("recommend/hotFeedv2", feed("", 0, "Drama One"));
        findShown(page, R.id.errorview_clickreload).performClick();
        FakeApiServer.await(() -> findText(home, "Drama One") != null);
    }

    @Test
    public void aTabWithNoDramasSaysSo() {
        server.respond("recommend/hotFeedv2", feed("", 0));
        HomeActivity home = Screens.home().get();
        FakeApiServer.await(() -> findText(home, home.getString(R.string.no_data)) != null);
    }

    @Test
    public void aFeedTheServerMarksForCachingShowsAtTheNextStartWithoutTheNetwork() {
        // cache_feed 1 in client_switch marks the reply for caching. The first home is destroyed
        // before the second start gets errno 1, so "Cached Drama" can then come only from what the
        // first start kept.
        server.respond("recommend/hotFeedv2", feed("\"client_switch\":{\"cache_feed\":1},", 0, "Cached Drama"));
        ActivityController<HomeActivity> first = Screens.home();
        FakeApiServer.await(() -> findText(first.get(), "Cached Drama") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.pause().stop().destroy();

        server.respond("recommend/hotFeedv2", "{\"errno\":1}");
        HomeActivity next = Screens.home().get();
        FakeApiServer.await(() -> findText(next, "Cached Drama") != null);
    }

    @Test
    public void aVerticalCardWithoutAPlayCountHidesTheCount() {
        // The one-column card with its template switched to hotfeed_drama_vertical; the card has
        // no play count field.
        String card = oneColumn("Drama One").replace("hotfeed_drama_one_columns", "hotfeed_drama_vertical");
        // With no titles, module_info keeps "list":[], the only empty list in the reply, since the
        // tab list has entries; replace puts the vertical card there.
        server.respond("recommend/hotFeedv2", feed("", 0).replace("\"list\":[]", "\"list\":[" + card + "]"));
        HomeActivity home = Screens.home().get();
        View page = Screens.find(home.getWindow().getDecorView(), HomePopularPageView.class);

        FakeApiServer.await(() -> findText(page, "Drama One") != null);
        // A null from findShown means the count view is absent or not shown.
        assertNull(findShown(page, R.id.watch_num));
    }
}
