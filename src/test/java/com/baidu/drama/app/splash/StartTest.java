/*
 * Runs the app's real start against a local ApiServer on a free port, with the app's host setting
 * pointed at it. The splash screen is expected to hand off to the home, and the home then shows
 * the title of the server's first drama.
 */
package com.baidu.drama.app.splash;

import android.content.Intent;
import android.os.Looper;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start, as the README's start runs it: the launcher opens the home, which shows the API server's dramas. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @After
    public void tearDown() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void launcherOpensHomeWhichShowsTheServersDramas() throws Exception {
        server = new ApiServer().start(0);
        FakeApiServer.pointAppAt(server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by five seconds, so any delayed hand-off the splash
        // posts runs before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Screens.start(HomeActivity.class, next).get();
        // The expected title is read from the server's own data, so the test follows whatever
        // dramas that data holds.
        String title = server.data.getAsJsonArray("dramas").get(0).getAsJsonObject().get("title").getAsString();
        FakeApiServer.await(() -> Screens.findText(home.getWindow().getDecorView(), title) != null);
    }
}
