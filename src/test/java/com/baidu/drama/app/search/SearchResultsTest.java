/*
 * Checks what the search page shows from the fake API: the discovery block, the empty-result text,
 * the error view, paging and a watched-episode row. Responses are JSON strings built with the
 * dramas and discovery helpers and registered per path with server.respond. The tests then wait
 * with FakeApiServer.await for rendered texts, item counts or recorded calls. Tests that click
 * rows or scroll first measure and lay out the RecyclerView at 1080 by 1920, so that it has child
 * views to click and an extent to scroll.
 */
package com.baidu.drama.app.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.search.config.SearchConfig;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search page's results and recommendations: rows, empty results, errors, more pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private static String dramas(String... titles) {
        StringBuilder list = new StringBuilder();
        for (String title : titles) {
            // The first drama gets no leading comma, and titles are pasted in unescaped. Each
            // drama id is the title's hashCode as text, so equal titles give equal ids;
            // dramas("A1", "A2") gives two drama_info objects with ids from "A1".hashCode() and
            // "A2".hashCode().
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"drama_info\":{\"drama_id\":\"").append(title.hashCode()).append("\",\"title\":\"").append(title).append("\"}}");
        }
        return "[" + list + "]";
    }

    private static String discovery(String title, String... dramas) {
        // discovery("Hot now", "A1") gives {"title":"Hot now","list":[{"drama_info":{...}}]}, the
        // shape used for search_discovery.
        return "{\"title\":\"" + title + "\",\"list\":" + dramas(dramas) + "}";
    }

    private static SearchActivity openAndType(String query) {
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.search_edit_text)).setText(query);
        return page;
    }

    @Test
    public void theDiscoveryShowsItsTitleAndDramasInRowsOfThree() {
        // Four dramas are sent, but the expected texts stop at A3: the block shows one row of
        // three, and A4 is not among its texts.
        server.respond("/search/plaza", "{\"data\":{\"search_discovery\":" + discovery("Hot now", "A1", "A2", "A3", "A4") + "}}");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();

        ViewGroup recommend = page.findViewById(R.id.search_recommend_container);
        // Waits for the first drama rather than the title, so the block is filled before the full
        // comparison.
        FakeApiServer.await(() -> Screens.texts(recommend).contains("A1"));
        assertEquals(List.of("Hot now", "A1", "A2", "A3"), Screens.texts(recommend));
    }

    @Test
    public void aQueryWithoutResultsSaysSoAndShowsTheDiscoveryThatCameWithIt() {
        server.respond("/search/plaza", "{\"data\":{\"search_discovery\":" + discovery("Hot now", "A1", "A2", "A3") + "}}");
        // An empty result list that carries its own discovery block.
        server.respond("/search/query", "{\"data\":{\"search_result\":{\"list\":[]},\"search_discovery\":"
                + discovery("Try these", "B1", "B2", "B3") + "}}");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup recommend = page.findViewById(R.id.search_recommend_container);
        FakeApiServer.await(() -> Screens.texts(recommend).contains("A1"));

        ((EditText) page.findViewById(R.id.search_edit_text)).setText("nothing");
        // The query's discovery replaces the plaza one in the same container.
        FakeApiServer.await(() -> Screens.texts(recommend).contains("B1"));
        assertEquals(List.of("Try these", "B1", "B2", "B3"), Screens.texts(recommend));
        View feed = page.findViewById(R.id.feed_container);
        // The empty text is read from SearchConfig, so the check follows whatever text the config
        // returns.
        assertTrue(Screens.texts(feed).contains(SearchConfig.getEmptyText()));
        assertEquals(View.GONE, page.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void aFailedSearchHidesTheSpinnerAndShowsTheRetryView() {
        // No response is registered for /search/query; the test expects this call to fail, and
        // then waits for the spinner to hide and the error view to show.
        SearchActivity page = openAndType("moon");
        FakeApiServer.await(() -> !server.calls("/search/query").isEmpty());
        FakeApiServer.await(() -> page.findViewById(R.id.video_loading).getVisibility() == View.GONE);
        FakeApiServer.await(() -> page.findViewById(R.id.feed_container).findViewById(R.id.feed_container_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageAndANewQueryStartsAtTheFirst() {
        // has_more 1 with ten dramas; the list then counts 11 items, one more than the drama
        // count.
        server.respond("/search/query", "{\"data\":{\"search_result\":{\"has_more\":1,\"list\":"
                + dramas("M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8", "M9", "M10") + "}}}");
        SearchActivity page = openAndType("moon");
        RecyclerView list = page.findViewById(R.id.feed_container_list);
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == 11);

        // Registered before scrolling, so the next request gets one drama and has_more 0.
        server.respond("/search/query", "{\"data\":{\"search_result\":{\"has_more\":0,\"list\":" + dramas("M11") + "}}}");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolling far past the end reaches the last item, which should request the next page;
        // without the layout above there would be nothing to scroll.
        list.scrollBy(0, 100_000);
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == 12);
        FakeApiServer.Call second = server.calls("/search/query").get(1);
        assertEquals("moon", second.form.get("query"));
        // pn is the page number, sent as a string: 2 for the second page of moon.
        assertEquals("2", second.form.get("pn"));

        ((EditText) page.findViewById(R.id.search_edit_text)).setText("sun");
        // A new query starts again at pn 1; the response registered last is served, so the list
        // ends as M11 plus the one extra item.
        FakeApiServer.await(() -> server.calls("/search/query").size() == 3);
        FakeApiServer.Call third = server.calls("/search/query").get(2);
        assertEquals("sun", third.form.get("query"));
        assertEquals("1", third.form.get("pn"));
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFinishedEpisodeInTheResultsOpensTheNextOne() {
        String e4 = "{\"drama_id\":\"d1\",\"episode_id\":\"e4\",\"type\":1,\"cmd\":\"bddrama://video/detail?episode_id=e4\","
                + "\"first_node_info\":{\"play_info\":{\"duration\":100}}}";
        // Episode e3 has play_at 99 against a duration of 100, which the row treats as finished,
        // so it opens next_watch_info e4 instead.
        server.respond("/search/query", "{\"data\":{\"search_result\":{\"list\":[{\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Moon\"},"
                + "\"watch_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e3\",\"type\":1,\"cmd\":\"bddrama://video/detail?episode_id=e3\","
                + "\"first_node_info\":{\"play_info\":{\"duration\":100}},\"play_progress_info\":{\"play_at\":99,\"next_watch_info\":" + e4 + "}}}]}}}");
        SearchActivity page = openAndType("moon");
        RecyclerView list = page.findViewById(R.id.feed_container_list);
        // Two items: the single drama row plus one more.
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).performClick();
        // The started intent must carry e4, not the watched e3.
        assertEquals("e4", org.robolectric.Shadows.shadowOf(page).getNextStartedActivity().getStringExtra("episode_id"));
    }
}
