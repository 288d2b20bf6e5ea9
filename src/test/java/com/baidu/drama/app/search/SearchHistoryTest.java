/*
 * Checks the search page's history against the value saved under key_search_history in the
 * searchCommonConfig key-value store: a comma-separated list with the oldest entry first. Before
 * each test the static SearchState is dropped, the store is cleared and the last tap is forgotten,
 * so every test starts like a new process. A test seeds the store with saved, builds
 * SearchActivity, acts on the page's tags or buttons, then pauses the page before reading the
 * store back with savedHistory. The page lists tags in reverse of the saved order, newest at the
 * top.
 */
package com.baidu.drama.app.search;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.search.result2.SearchState;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.mv.drama.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search history: what is kept, shown, searched again and removed. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /** A new process with this saved history (oldest first, as the app saves it). */
    @Before
    public void newProcess() throws Exception {
        // SearchState.instance is static, so a value set by an earlier test would otherwise
        // remain.
        SearchState.instance = null;
        KVStore.getEngine(Application.getInstance(), "searchCommonConfig").clear();
        Screens.forgetLastTap();
    }

    private static void saved(String history) {
        KVStore.getEngine(Application.getInstance(), "searchCommonConfig").putString("key_search_history", history);
    }

    private static String savedHistory() {
        return KVStore.getEngine(Application.getInstance(), "searchCommonConfig").getString("key_search_history");
    }

    /** The history tags on the page, as shown from the top. */
    private static List<String> tags(SearchActivity page) {
        List<String> tags = new ArrayList<>();
        View section = page.findViewById(R.id.history_search);
        // If either the outer history section or the inner history view is hidden, the page shows
        // no tags and an empty list is returned.
        if (section.getVisibility() != View.VISIBLE || page.findViewById(R.id.history_view).getVisibility() != View.VISIBLE) {
            return tags;
        }
        ViewGroup flow = page.findViewById(R.id.history_search_content);
        for (int i = 0; i < flow.getChildCount(); i++) {
            // Reads each tag's text view in child order, which is the order shown from the top.
            tags.add(((TextView) flow.getChildAt(i).findViewById(R.id.tag_view_text)).getText().toString());
        }
        return tags;
    }

    private static void laterTap(View view) {
        // Idles the main looper for two seconds of simulated time, running work posted in that
        // window, before clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    @Test
    public void aSubmittedQueryIsShownNewestFirstAfterARestart() {
        saved("sun,star");
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        // Saved "sun,star" is oldest first, so the page shows star above sun.
        assertEquals(List.of("star", "sun"), tags(first.get()));

        EditText edit = first.get().findViewById(R.id.search_edit_text);
        edit.setText("moon");
        // Enter submits the typed text as a query.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        first.pause().stop().destroy();
        // The new query is appended to the end of the saved list, giving sun,star,moon.
        assertEquals("sun,star,moon", savedHistory());

        // Dropped again so the next page loads the history from the store, as after a restart.
        SearchState.instance = null;
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(List.of("moon", "star", "sun"), tags(next));
    }

    @Test
    public void tappingAHistoryTagSearchesItAgainAndMakesItTheNewest() {
        saved("sun,star");
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
        ViewGroup flow = page.get().findViewById(R.id.history_search_content);
        // Child 1 is the lower tag, sun, because star is shown first.
        laterTap(flow.getChildAt(1).findViewById(R.id.tag_view_text));

        FakeApiServer.await(() -> !server.calls("/search/query").isEmpty());
        assertEquals("sun", server.calls("/search/query").get(0).form.get("query"));
        assertEquals("sun", ((EditText) page.get().findViewById(R.id.search_edit_text)).getText().toString());
        page.pause();
        // The tapped query moves to the end of the saved list, from sun,star to star,sun, which
        // makes it the newest on the page.
        assertEquals("star,sun", savedHistory());
    }

    @Test
    public void aDeletedTagLeavesThePageAndTheSavedHistory() {
        saved("sun,star");
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
        ViewGroup flow = page.get().findViewById(R.id.history_search_content);
        // The tag_view_type view on the first tag deletes it: star goes and sun stays.
        laterTap(flow.getChildAt(0).findViewById(R.id.tag_view_type));
        assertEquals(List.of("sun"), tags(page.get()));
        page.pause();
        assertEquals("sun", savedHistory());

        // The page is resumed before the second delete; child 0 of the same flow is now sun.
        page.resume();
        laterTap(flow.getChildAt(0).findViewById(R.id.tag_view_type));
        assertTrue(tags(page.get()).isEmpty());
        page.pause();
        // Deleting the last tag saves an empty string rather than leaving the key unset.
        assertEquals("", savedHistory());
    }

    @Test
    public void clearingAllAsksFirstThenEmptiesTheHistory() {
        saved("sun,star");
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
        // The clear button only opens a confirmation, so both tags are still shown.
        laterTap(page.get().findViewById(R.id.history_search_title_clear));
        assertEquals(2, tags(page.get()).size());

        Dialog confirm = ShadowDialog.getLatestDialog();
        // After view_dialog_right is clicked, the page shows no tags and the store holds an empty
        // string.
        confirm.findViewById(R.id.view_dialog_right).performClick();
        assertTrue(tags(page.get()).isEmpty());
        page.pause();
        assertEquals("", savedHistory());
    }
}
