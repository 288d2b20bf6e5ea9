/*
 * Runs one search end to end: a registered /search/query response, text typed into the search box,
 * then waits for the recorded call and the rendered list. The item count of 2 covers the single
 * drama plus one other item, and the list is measured and laid out at 1080 by 1920 so that its
 * first row's title can be read.
 */
package com.baidu.drama.app.search;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Searching: typing a query asks the API for results, and the results show in the list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void typedQueryShowsTheResultsFromTheApi() {
        server.respond("/search/query", "{\"data\":{\"search_result\":{\"has_more\":0,\"list\":["
                + "{\"tpl_name\":\"search_drama_vertical\",\"drama_info\":{\"drama_id\":\"7\",\"title\":\"Red Moon\"}}]}}}");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("moon");

        // Setting the text alone starts the request; the wait ends once the fake server has
        // recorded it.
        FakeApiServer.await(() -> !server.calls("/search/query").isEmpty());
        // The typed text is sent as the query form field.
        assertEquals("moon", server.calls("/search/query").get(0).form.get("query"));
        RecyclerView list = activity.findViewById(R.id.feed_container).findViewById(R.id.feed_container_list);
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView title = list.getChildAt(0).findViewById(R.id.drama_title);
        assertEquals("Red Moon", title.getText().toString());
    }
}
