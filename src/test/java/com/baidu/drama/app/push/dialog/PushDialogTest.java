/*
 * Tests the notification guide activity while the NotificationManager shadow switches
 * notifications on and off. Before each test the fake server answers system/update with a
 * push_conf holding the guide's title, content, button text, tip and two toasts. The test waits
 * until the config holds the close toast, so later texts come from that reply. One test reaches
 * the guide through a real follow on a drama detail page opened by scheme; the others build
 * PushDialogActivity directly. Each test ends by signing out.
 */
package com.baidu.drama.app.push.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.push.config.PushGuideConfig;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push guide, which following a drama with notifications off opens: its texts come from the
 * server's push_conf, it sends the user to the system's notification settings, and closes once
 * notifications are on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private final Context app = Application.get();

    @Before
    public void guideTextsFromTheServer() {
        // The guide fields sit in push_conf nested inside push_conf under data; each value here is
        // asserted later as on-screen or toast text.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"push_conf\":{\"push_conf\":{"
                + "\"pop_window\":{\"title\":\"Never miss an episode\",\"content\":\"Get told when it updates\","
                + "\"button\":{\"text\":\"Turn on\",\"tips\":\"One tap\"}},"
                + "\"suc_toast\":\"Notifications on\",\"close_toast\":\"Maybe later\"}}}}");
        ConfigLoader.getInstance(app).fetchRemoteConfig();
        // The fetch finishes off the test thread, so this polls until PushGuideConfig returns the
        // close toast from this reply.
        FakeApiServer.await(() -> "Maybe later".equals(PushGuideConfig.getCloseToast()));
        // Off by default, so a follow opens the guide and the guide stays up.
        notificationsEnabled(false);
    }

    @After
    public void signOut() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    /** A signed-in user follows a drama on its detail page while notifications are off. */
    private Intent followADrama() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        // Drama d1 shows its follow view (is_show 1), is not yet followed (is_subscribe 0), and
        // the follow request succeeds.
        server.respond("media/dramaDetail", "{\"errno\":0,\"data\":{\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Sea\","
                + "\"subscribe_info\":{\"id\":\"d1\",\"is_show\":1,\"is_subscribe\":0}},\"episode_list_info\":{\"list\":[]}}}");
        server.respond("interact/subscribe", "{\"errno\":0,\"errmsg\":\"followed\"}");
        // The scheme launch only records a start on the application; the detail activity is built
        // from that recorded intent.
        SchemeLauncher.launchScheme(app, "bddrama://drama/detail?drama_id=d1");
        DramaDetailActivity detail = Robolectric.buildActivity(DramaDetailActivity.class,
                shadowOf(Application.get()).getNextStartedActivity()).setup().get();
        // The follow view is shown only once the detail reply is applied, so the click waits for
        // it.
        FakeApiServer.await(() -> detail.findViewById(R.id.drama_trace).isShown());
        detail.findViewById(R.id.drama_trace).performClick();
        // The follow answer arrives asynchronously; peeking waits without removing the guide's
        // intent, which the next line takes.
        FakeApiServer.await(() -> shadowOf(Application.get()).peekNextStartedActivity() != null);
        return shadowOf(Application.get()).getNextStartedActivity();
    }

    @Test
    public void theGuideSendsTheUserToSettingsAndClosesOnceNotificationsAreOn() {
        Intent guide = followADrama();
        assertEquals(PushDialogActivity.class.getName(), guide.getComponent().getClassName());
        // setup takes the activity to resumed, by which time its dialog is the latest one shown.
        ActivityController<PushDialogActivity> controller = Robolectric.buildActivity(PushDialogActivity.class, guide).setup();
        PushDialogActivity activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Never miss an episode", text(dialog, R.id.push_dialog_title));
        assertEquals("Get told when it updates", text(dialog, R.id.push_dialog_describe));
        assertEquals("Turn on", text(dialog, R.id.push_dialog_button));
        assertEquals("One tap", text(dialog, R.id.button_notice));

        dialog.findViewById(R.id.push_dialog_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The button opens the system's notification settings page for this app's package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        notificationsEnabled(true);
        // Turning notifications on and then resuming, as on return from settings, closes the
        // dialog, finishes the activity and shows the success toast.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("Notifications on", latestToast());
    }

    @Test
    public void closingTheGuideEndsItWithTheCloseText() {
        // Built without an intent, since the guide shows the same texts however it was opened.
        PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.push_dialog_close).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("Maybe later", latestToast());
    }

    @Test
    public void theGuideClosesAtOnceWhenNotificationsAreAlreadyOn() {
        notificationsEnabled(true);
        PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class).setup().get();

        // With notifications already on, the activity finishes during setup: the latest dialog is
        // not showing and the success toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("Notifications on", latestToast());
    }

    private void notificationsEnabled(boolean enabled) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(enabled);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String latestToast() {
        // Reads the text from the toast's custom view via toast_text, since its getView() holds
        // the app's own layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
