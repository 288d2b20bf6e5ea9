/*
 * Checks the watch-task campaign from end to end. A link with an eopa_task in its params goes
 * through SchemeActivity, and the intent it records starts the episode screen. The test checks the
 * task's bubble, then advances the main looper past 30 s. After that, watchTaskFinish must be sent
 * with the task's token and the bubble must show the prize message. A click on the bubble must
 * then start the prize scheme and hide the bubble.
 */
package com.baidu.drama.app.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.app.scheme.SchemeActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.currentPage;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.episode;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.feed;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.idle;
import static com.baidu.drama.app.detail.DramaVideoDetailActivityTest.playing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch-task campaign: a link with an eopa_task shows its bubble on the episode page; after
 * 30 s of watching the task is reported finished and the bubble opens the prize.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTaskTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void watchingThirtySecondsFinishesTheTaskAndTheBubbleOpensThePrize() {
        // The privacy helper is told no dialog is showing before the link is handled.
        PrivacyHelper.Companion.getInstance().setDialogShowing(false);
        server.respond("recommend/mainFeed", feed(episode("e1", 0, 1)));
        // The finish answer supplies both the text the bubble switches to and the scheme its click
        // opens.
        server.respond("activity/watchTaskFinish", "{\"errno\":0,\"data\":{\"message\":\"Prize won\","
                + "\"scheme\":\"bddrama://drama/detail?drama_id=prize\"}}");
        // The task is itself JSON; JSONObject.quote turns it into a JSON string value, and
        // Uri.encode then escapes the whole params object for the query.
        String task = "{\"token\":\"t1\",\"text\":\"Watch 30 s\",\"ver\":\"1.0\"}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bddrama://video/detail?drama_id=d1&episode_id=e1&params="
                + Uri.encode("{\"eopa_task\":" + JSONObject.quote(task) + "}")));
        // setClass targets SchemeActivity explicitly, so no intent resolution is needed.
        link.setClass(Application.getInstance(), SchemeActivity.class);
        SchemeActivity scheme = Screens.start(SchemeActivity.class, link).get();
        // SchemeActivity only records the intent it starts; the episode screen is started from
        // that intent.
        DramaVideoDetailActivity activity = Screens.start(DramaVideoDetailActivity.class,
                shadowOf(scheme).getNextStartedActivity()).get();
        FakeApiServer.await(() -> playing(activity, "e1"));
        View bubble = currentPage(activity).findViewById(R.id.operation_view);
        TextView text = bubble.findViewById(R.id.activities_text);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Watch 30 s", text.getText().toString());

        // 31 s of looper time passes the 30 s the task asks for.
        idle(31_000);
        FakeApiServer.await(() -> "Prize won".contentEquals(text.getText()));
        // The token is the one from the task JSON in the link.
        assertEquals("t1", server.calls("activity/watchTaskFinish").get(0).form.get("token"));

        bubble.findViewById(R.id.activities_bg).performClick();
        // The started intent carries the scheme from the watchTaskFinish answer.
        assertEquals("bddrama://drama/detail?drama_id=prize", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }
}
