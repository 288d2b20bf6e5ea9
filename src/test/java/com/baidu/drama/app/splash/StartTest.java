package com.baidu.drama.app.splash;

import android.content.Intent;
import android.os.Looper;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher opens the home screen, which asks the API server for its feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void launcherOpensHomeWhichAsksForTheFeed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(HomeActivity.class, next).setup();
        FakeApiServer.await(() -> !server.calls("recommend/hotFeedv2").isEmpty());
    }
}
