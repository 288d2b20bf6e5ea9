/*
 * Checks how DramaDetailActivity loads its episode grid, run under Robolectric against
 * FakeApiServer. Each test registers canned answers for the "media/dramaDetail" path, starts the
 * activity through start(), then polls with FakeApiServer.await. It judges paging by the recorded
 * requests' form fields and by the texts that end up shown. A later respond() for the same path
 * takes over from an earlier one, which is how a test switches a page from failing to succeeding.
 */
package com.baidu.drama.app.dramadetail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.Application;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.dramadetail.DramaDetailActivityTest.detail;
import static com.baidu.drama.app.dramadetail.DramaDetailActivityTest.episode;
import static com.baidu.drama.app.dramadetail.Screens.shown;
import static com.baidu.drama.app.dramadetail.Screens.tapRow;
import static com.baidu.drama.app.dramadetail.Screens.texts;
import static org.junit.Assert.assertEquals;

/** The detail screen's loading rules: later pages, a failed first load and its retry. */
@RunWith(RobolectricTestRunner.class)
public class DramaDetailPagingTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Builds the activity for drama d1 and runs setup(), so it is created, started and resumed
     * before any test reads its views; nothing is awaited here, so each test chooses its own wait.
     */
    private DramaDetailActivity start() {
        Intent intent = new Intent(Application.get(), DramaDetailActivity.class).putExtra("drama_id", "d1");
        return Robolectric.buildActivity(DramaDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aListWithMorePagesAppendsTheNextPageToTheGrid() {
        // every page says there are more; the grid fits the screen, so each page asks for the next
        server.respond("media/dramaDetail", detail("", 1, episode("e1", "EP1") + "}"));
        DramaDetailActivity activity = start();

        FakeApiServer.await(() -> server.calls("media/dramaDetail").size() >= 2);
        assertEquals("1", server.calls("media/dramaDetail").get(0).form.get("pn"));
        assertEquals("2", server.calls("media/dramaDetail").get(1).form.get("pn"));
        View root = activity.getWindow().getDecorView();
        // Every page answers with the same EP1 episode, so two shown EP1 texts mean the second
        // page was appended to the first rather than replacing it.
        FakeApiServer.await(() -> texts(root, "EP1").size() >= 2);
    }

    @Test
    public void aFailedNextPageShowsTheRetryFooterAndItsTapLoadsThePage() {
        // Sixty episodes make the grid longer than the screen, so the next page is requested only
        // once the list is scrolled; the call count checked below depends on that.
        String[] episodes = new String[60];
        for (int i = 0; i < episodes.length; i++) {
            episodes[i] = episode("e" + i, "EP" + i) + "}";
        }
        server.respond("media/dramaDetail", detail("", 1, episodes));
        DramaDetailActivity activity = start();
        View root = activity.getWindow().getDecorView();
        shown(root, "EP0");

        // From here on the detail path answers with an error, so the page fetched by the scroll
        // fails.
        server.respond("media/dramaDetail", "{\"errno\":1}");
        RecyclerView list = activity.findViewById(R.id.container_list);
        // A scroll far larger than the content reaches the last row whatever the row height, and
        // that is what triggers the request for page 2.
        list.scrollBy(0, 100000);
        TextView retry = shown(root, activity.getString(R.string.error_label));
        // Two requests: the first page and the failed second one, so the failure is not retried
        // until the footer is tapped.
        assertEquals(2, server.calls("media/dramaDetail").size());

        server.respond("media/dramaDetail", detail("", 0, episode("e60", "EP60") + "}"));
        tapRow(retry);
        shown(root, "EP60");
        // The third request is the retry, and it asks for the page that failed (pn 2), not the one
        // after it.
        assertEquals("2", server.calls("media/dramaDetail").get(2).form.get("pn"));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorAndItsRetryLoadsTheDrama() {
        // No answer is registered for the detail path, so the test expects this first load to
        // fail.
        DramaDetailActivity activity = start();
        FakeApiServer.await(() -> !server.calls("media/dramaDetail").isEmpty());
        View root = activity.getWindow().getDecorView();
        View retry = activity.findViewById(R.id.errorview_clickreload);
        FakeApiServer.await(retry::isShown);
        assertEquals(View.GONE, activity.findViewById(R.id.content_container).getVisibility());

        server.respond("media/dramaDetail", detail("", 0, episode("e1", "EP1") + "}"));
        retry.performClick();
        shown(root, "EP1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_container).getVisibility());
    }
}
