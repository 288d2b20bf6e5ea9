/*
 * Covers the splash ad across simulated cold starts. The setup starts from a fresh install, serves
 * the ad picture and a system/update splash config, and opens the home so that it fetches the
 * config. It waits until the stored homepage_ad_config_sp preference mentions splash_material,
 * then closes every screen and starts a new process. Each test's coldStart therefore finds the ad
 * already prepared. Timing is driven by idling the main looper for set durations, and the started
 * intents show whether the home or the ad's scheme opened.
 */
package com.baidu.drama.app.splash;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.utils.Md5Utils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cold-start ad: the splash config the home fetches brings an ad, whose picture is downloaded;
 * the next cold start shows it with a countdown, a skip button and its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /**
     * The body served as the picture; its MD5 goes into the config as material_md5, so the
     * downloaded file can be checked against it.
     */
    private static final String PICTURE = "picture bytes";

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void anAdArrivesWithTheConfig() {
        Screens.freshInstall(server);
        server.respond("splash.png", PICTURE);
        // reverse_time 3 gives a three-second countdown and jump_btn_show 1 shows the skip button.
        // The ad's own max_daily_show_times of 3 is lower than the global 5, and it is the limit
        // the daily test reaches.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"splash\":{"
                + "\"global_conf\":{\"max_daily_show_times\":5,\"switch\":1},\"splash_list\":[{"
                + "\"id\":\"ad1\",\"material_type\":1,\"material_url\":\"" + server.url() + "api/splash.png\","
                + "\"material_md5\":\"" + Md5Utils.md5(PICTURE) + "\",\"reverse_time\":3,\"jump_btn_show\":1,"
                + "\"max_daily_show_times\":3,\"online_time\":0,\"expire_time\":4102444800,"
                + "\"scheme\":\"bddrama://drama/detail?drama_id=ad\"}]}}}");
        Screens.home();
        // Stays on the home until the stored ad config contains splash_material.
        FakeApiServer.await(() -> PreferenceUtils.getString("homepage_ad_config_sp").contains("splash_material"));
        Screens.closeAll();
        // A new process makes the next SplashActivity start count as a cold start.
        Screens.newProcess();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private SplashActivity coldStart() {
        // Builds SplashActivity from an explicit intent, as a launcher start would.
        return Screens.start(SplashActivity.class, new Intent(Application.getInstance(), SplashActivity.class)).get();
    }

    private static String countdown(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.ad_skip_btn)).getText().toString();
    }

    @Test
    public void theAdCountsDownAndThenOpensTheHome() {
        SplashActivity splash = coldStart();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_pic).getVisibility());
        // The skip button shows the seconds left: 3 at first, and 2 after one second.
        assertEquals("3", countdown(splash));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown(splash));
        // Nothing is started while the countdown is running.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three more seconds run past the end of the count, which opens the home and finishes the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensTheHomeAtOnce() {
        SplashActivity splash = coldStart();
        splash.findViewById(R.id.ad_skip).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdOpensItsLinkAndNotTheHome() {
        SplashActivity splash = coldStart();
        splash.findViewById(R.id.ad_pic).performClick();
        // Five seconds is past the countdown, yet the only started activity is the ad's drama
        // detail, with drama_id 'ad' taken from its scheme.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(DramaDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ad", opened.getStringExtra("drama_id"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theBackKeyDoesNotCutTheAdShort() {
        SplashActivity splash = coldStart();
        // dispatchKeyEvent returning true means the back key was consumed, and the splash stays
        // open.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void theAdIsShownNoMoreOftenADayThanItAllows() {
        // Each of three cold starts in a new process shows the ad; the fourth start has no ad_pic
        // view at all, because the ad's limit of 3 has been reached.
        for (int start = 0; start < 3; start++) {
            assertEquals(View.VISIBLE, coldStart().findViewById(R.id.ad_pic).getVisibility());
            Screens.closeAll();
            Screens.newProcess();
        }
        SplashActivity fourth = coldStart();
        assertNull(fourth.findViewById(R.id.ad_pic));
    }

    @Test
    public void aWarmStartGoesHomeWithoutTheAd() {
        // Closing the screens without starting a new process makes the next start warm: after
        // idling it goes straight to the home and has no ad view.
        coldStart();
        Screens.closeAll();
        SplashActivity again = coldStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(again.findViewById(R.id.ad_pic));
    }
}
