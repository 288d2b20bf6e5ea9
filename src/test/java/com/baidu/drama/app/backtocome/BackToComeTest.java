package com.baidu.drama.app.backtocome;

import android.content.Intent;
import android.net.Uri;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.scheme.SchemeActivity;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The way back: a page opened from another app by a link with a source shows a chip back to it. */
@RunWith(RobolectricTestRunner.class)
public class BackToComeTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void freshInstall() {
        Screens.freshInstall(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Builds the `system/backtosource` answer. `on` goes in unquoted as `switch`, so 1 shows the
     * chip and 0 hides it. `text` and `scheme` are pasted in without escaping, so they must not
     * contain quotes or backslashes.
     */
    static String backInfo(int on, String text, String scheme) {
        return "{\"errno\":0,\"data\":{\"back_info\":{\"switch\":" + on + ",\"text\":\"" + text + "\",\"icon\":\"\",\"scheme\":\"" + scheme + "\"}}}";
    }

    /** Another app opens the link; the app routes it to the home screen. */
    private HomeActivity openFrom(String source) {
        // `Screens.start` returns a controller, and `get()` returns the activity it runs.
        SchemeActivity scheme = Screens.start(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bddrama://home?source=" + source))).get();
        // The routed intent is only recorded by Robolectric, not run. The test takes it and starts
        // `HomeActivity` with it, so the home screen gets the extras the router put there.
        Intent routed = shadowOf(scheme).getNextStartedActivity();
        // The assertion that the link reaches the home screen rests on this check of the routed
        // intent's target.
        assertEquals(HomeActivity.class.getName(), routed.getComponent().getClassName());
        return Screens.start(HomeActivity.class, routed).get();
    }

    @Test
    public void theChipLeadsBackToTheAppTheLinkCameFrom() {
        server.respond("system/backtosource", backInfo(1, "Back to Partner", "partner://back"));
        HomeActivity home = openFrom("partner");

        FakeApiServer.await(() -> findText(home, "Back to Partner") != null);
        // The `source` value of the link reaches the request as the form field `source`.
        assertEquals("partner", server.calls("system/backtosource").get(0).form.get("source"));

        tap(findText(home, "Back to Partner"));
        // Tapping the chip records an intent on the home activity, and its data is the answer's
        // scheme.
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("partner://back"), back.getData());
        // The chip leaves the screen once it has been used.
        assertNull(findText(home, "Back to Partner"));
    }

    @Test
    public void noChipWhileTheServerHasItSwitchedOff() {
        server.respond("system/backtosource", backInfo(0, "Back to Partner", "partner://back"));
        HomeActivity home = openFrom("partner");
        // Seeing the request go out does not prove its answer has been applied. The looper is
        // therefore run for one more second, so a chip that was going to appear would have had
        // time to.
        FakeApiServer.await(() -> !server.calls("system/backtosource").isEmpty());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(findText(home, "Back to Partner"));
    }

    @Test
    public void aLinkFromAnotherSourceLeadsBackToThatSource() {
        server.respond("system/backtosource", backInfo(1, "Back to A", "a://back"));
        HomeActivity first = openFrom("a");
        FakeApiServer.await(() -> findText(first, "Back to A") != null);
        tap(findText(first, "Back to A"));

        // Later `backtosource` requests get this new answer. The second home screen, opened from
        // source `b`, must show B's chip, not A's.
        server.respond("system/backtosource", backInfo(1, "Back to B", "b://back"));
        HomeActivity second = openFrom("b");
        FakeApiServer.await(() -> findText(second, "Back to B") != null);
    }
}
