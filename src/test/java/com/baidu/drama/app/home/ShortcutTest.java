/*
 * Checks that a home screen started after an upgrade from version one broadcasts one launcher
 * request to install a desktop shortcut, and that the request names the app and launches the
 * splash screen. Setup resets the app to a fresh install and then records the old version code. A
 * second home start in the same test must send no further request, and each test's started
 * activities are ended afterwards.
 */
package com.baidu.drama.app.home;

import android.content.Intent;

import com.baidu.drama.Application;
import com.baidu.drama.app.splash.SplashActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After an upgrade, the first home asks the launcher for a desktop shortcut to the app. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void upgradedFromVersionOne() {
        Screens.freshInstall(server);
        // This runs after freshInstall, so this start sees a stored last version of 1, as it would
        // after an upgrade from version one.
        PreferenceUtils.putInt("last_versioncode", 1);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * The shadow application keeps every broadcast sent during the test, so this count covers both
     * home starts, not just the latest one.
     */
    private static List<Intent> shortcutRequests() {
        return shadowOf(Application.getInstance()).getBroadcastIntents().stream()
                .filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
                .collect(Collectors.toList());
    }

    @Test
    public void theFirstHomeAfterAnUpgradeAddsTheShortcutOnce() {
        Screens.home();
        Intent request = shortcutRequests().get(0);
        assertEquals(Application.getInstance().getString(R.string.app_name), request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // The first home is ended before a second one starts, so the count of 1 below means the
        // second start sent nothing new.
        Screens.closeAll();
        Screens.home();
        assertEquals(1, shortcutRequests().size());
    }
}
