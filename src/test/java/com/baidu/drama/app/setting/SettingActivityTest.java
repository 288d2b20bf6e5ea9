/*
 * Exercises the settings screen: the logout confirmation, the cache row's size and clearing, and
 * the rows that start other activities. Around each test the instance registers on the default
 * EventBus and records every CommonEvent type, so logout can be checked by the event it posts. The
 * setup also deletes the apk download folder, so the cache size comes only from files a test
 * writes with writeFile. Dialogs are found through ShadowDialog.getLatestDialog, and started
 * activities through the shadow's next started intent.
 */
package com.baidu.drama.app.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import common.event.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: logout, the cache row and its clear, the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The types of every CommonEvent posted while this instance is registered, in arrival order.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * The apk folder under the storage path, whose size the cache row reports.
     */
    private final File apkDir = new File(FileUtils.getStoragePath(), "apk");

    /**
     * EventBus delivers CommonEvent posts here because setUp registers this object.
     */
    @Subscribe
    public void onEvent(CommonEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        // Deleted so that files left by an earlier test cannot change the reported size.
        FileUtils.delete(apkDir);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from receiving events after the test ends.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void confirmedLogoutSignsOutRefetchesConfigAndCloses() {
        // Logout triggers a new system/update fetch, so a reply is set up for it.
        server.respond("system/update", "{\"errno\":0,\"data\":{}}");
        SapiAccountManager.getInstance().signIn("13800138000");
        // Sets the internal login flag so the test can see logout clear it.
        UserEntity.get().updateInternalLoginStatus(true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingDialog && dialog.isShowing());
        // user_first_btn is the confirm button, labelled with account_Logout.
        View confirm = dialog.findViewById(R.id.user_first_btn);
        assertEquals(activity.getString(R.string.account_Logout), ((TextView) confirm).getText().toString());
        confirm.performClick();

        // After confirming, the SAPI session and the internal login flag are both gone, event type
        // 10005 was posted, the dialog is closed and the screen is finishing. The config refetch
        // is asynchronous, hence the final await.
        assertFalse(SapiAuth.isLogin());
        assertFalse(UserEntity.get().isLoginWithOutRefreshLoginInfo());
        assertTrue(events.contains(10005));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        FakeApiServer.await(() -> !server.calls("system/update").isEmpty());
    }

    @Test
    public void cancelledLogoutKeepsTheSession() {
        SapiAccountManager.getInstance().signIn("13800138000");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btn_cancel closes the dialog without logging out or posting the event.
        dialog.findViewById(R.id.btn_cancel).performClick();

        assertTrue(SapiAuth.isLogin());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(events.contains(10005));
    }

    @Test
    public void cacheRowShowsTheDownloadsSizeAndClearingDeletesThem() throws IOException {
        // Writes 300 KB of zeros, above the 200 KB level below which the next test shows the size
        // as empty.
        writeFile(new File(apkDir, "old.apk"), 300 * 1024);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingItemView cache = activity.findViewById(R.id.cache);
        // The size is worked out asynchronously; 300 * 1024 bytes show as 300.0K.
        FakeApiServer.await(() -> "300.0K".equals(cache.getRightHintValue()));

        cache.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setting_cache_clear),
                ((TextView) confirm.findViewById(R.id.view_dialog_message)).getText().toString());
        // view_dialog_right confirms the clear; clear_loading shows while the folder is deleted
        // asynchronously.
        confirm.findViewById(R.id.view_dialog_right).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_loading).getVisibility());
        FakeApiServer.await(() -> !apkDir.exists());
    }

    @Test
    public void aCacheUnder200KbShowsAsEmpty() throws IOException {
        // 150 * 1024 bytes is under 200 KB, so the row reads 0B.
        writeFile(new File(apkDir, "small.apk"), 150 * 1024);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingItemView cache = activity.findViewById(R.id.cache);
        FakeApiServer.await(() -> "0B".equals(cache.getRightHintValue()));
    }

    @Test
    public void rowsOpenPushManagementFeedbackAndAbout() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The push row's left_text carries the push_manage label.
        assertEquals(activity.getString(R.string.push_manage),
                ((TextView) activity.findViewById(R.id.push).findViewById(R.id.left_text)).getText().toString());

        activity.findViewById(R.id.push).performClick();
        assertEquals(PushManageActivity.class.getName(), next(activity));
        activity.findViewById(R.id.feedback).performClick();
        assertEquals(FeedBackProxyActivity.class.getName(), next(activity));
        activity.findViewById(R.id.about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(activity));
    }

    /**
     * Pops the next started intent, so each call sees the activity that the click before it
     * started.
     */
    private static String next(SettingActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /**
     * Creates the parent folders first, then writes the given number of zero bytes.
     */
    private static void writeFile(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
