/*
 * Copies a drama link to the clipboard, wrapped in '#' characters inside other text, and checks
 * that the app starts the drama detail for c7. This is tested on a normal start through the splash
 * and home, and for a link copied while the privacy prompt is stopped. Each test starts from a
 * fresh install and closes all screens afterward.
 */
package com.baidu.drama.app.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.drama.Application;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.privacy.PrivacyDialogWrapperActivity;
import com.baidu.drama.app.splash.SplashActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A link copied in another app (between '#'s) opens when the app comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardLinkTest {

    /**
     * Only the part between the two '#' characters is the link; the drama it names is c7.
     */
    private static final String COPIED = "Watch it here #bddrama://drama/detail?drama_id=c7# now";

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The application's clipboard service, which the tests write to and the app reads from.
     */
    private final ClipboardManager clipboard =
            (ClipboardManager) Application.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void freshInstall() {
        Screens.freshInstall(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks that an intent opens the drama detail for c7, the id in the copied link.
     */
    private static void assertOpensTheDrama(Intent opened) {
        assertEquals(DramaDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c7", opened.getStringExtra("drama_id"));
    }

    /**
     * The splash is given five seconds to start the home. The home then opens the drama and leaves
     * the clipboard text empty.
     */
    @Test
    public void theHomeOpensTheCopiedLinkOnStart() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", COPIED));
        SplashActivity splash = Screens.start(SplashActivity.class, new Intent(Application.getInstance(), SplashActivity.class)).get();
        idle(5_000);
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).get();

        assertOpensTheDrama(shadowOf(home).getNextStartedActivity());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * With the privacy flag set to false, the home starts the privacy prompt after a short delay.
     * The link is copied while the prompt is stopped, and the drama intent is read from the
     * prompt's wrapper once the user has agreed and the wrapper has been destroyed.
     */
    @Test
    public void aLinkCopiedWhileThePrivacyPromptShowsOpensOnceTheUserAgrees() {
        KVStore.getDefaultEngine(Application.getInstance()).putBoolean("key_user_privacy_protocol", false);
        HomeActivity home = Screens.home().get();
        idle(600);
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyDialogWrapperActivity.class.getName(), prompt.getComponent().getClassName());
        ActivityController<PrivacyDialogWrapperActivity> wrapper = Screens.start(PrivacyDialogWrapperActivity.class, prompt);

        // The user leaves the prompt, copies the link elsewhere and comes back.
        wrapper.pause().stop();
        clipboard.setPrimaryClip(ClipData.newPlainText("", COPIED));
        wrapper.restart().start().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_view).performClick();
        wrapper.pause().stop().destroy();

        assertOpensTheDrama(shadowOf(wrapper.get()).getNextStartedActivity());
    }
}
