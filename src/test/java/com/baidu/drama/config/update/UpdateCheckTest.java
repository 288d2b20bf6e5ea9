/*
 * Exercises the app's update check against a real ApiServer whose answer method is overridden.
 * Only system/clientupdate reaches the server's default answer, and each such request is counted
 * in checks. The offer is reached either through the settings screen, its About row and the
 * check-update row, or by opening the home. The download test then runs UpdateService twice with
 * the Intent the accepted offer started. After each test the screens are closed, the server is
 * stopped and the static UpdateUtils.hasNewVersion is cleared.
 */
package com.baidu.drama.config.update;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.drama.Application;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.setting.AboutUsActivity;
import com.baidu.drama.app.setting.SettingActivity;
import com.baidu.drama.infrastructure.service.UpdateService;
import com.baidu.drama.infrastructure.widget.dialog.PicDialog;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.mv.drama.R;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check from the About row and the home, against the API server replacement's update
 * answer (its other answers left out: the home's pictures would need Fresco's native code).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Counts update requests that reach the server; the home test waits for exactly one.
     */
    private final AtomicInteger checks = new AtomicInteger();
    private ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = new ApiServer() {
            @Override
            protected String answer(String api, Map<String, String> params, String query, Map<String, String> form,
                    String bduss) {
                // Every other API is answered with null here, and only update requests are
                // counted.
                if (!"system/clientupdate".equals(api)) {
                    return null;
                }
                checks.incrementAndGet();
                return super.answer(api, params, query, form, bduss);
            }
        }.start(0);
        FakeApiServer.pointAppAt(server.url());
        KVStore.getDefaultEngine(Application.getInstance()).putBoolean("key_user_privacy_protocol", true);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
        // hasNewVersion is static, so a value set by one test would otherwise carry into the next.
        UpdateUtils.hasNewVersion = false;
    }

    /** The settings' About row, then its check-update row: the update dialog that this offers. */
    private PicDialog offeredFromTheAboutRow() {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent()).get();
        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = Screens.start(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).get();
        about.findViewById(R.id.check_update).performClick();
        // The dialog appears only after the server's answer comes back, so the test keeps running
        // the main looper until the latest dialog is a PicDialog.
        FakeApiServer.await(() -> ShadowDialog.getLatestDialog() instanceof PicDialog);
        return (PicDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theAboutRowOffersTheNewerVersion() {
        PicDialog dialog = offeredFromTheAboutRow();
        // The title must show the offered version, 9.9.0, taken from the server's update data.
        assertEquals("9.9.0 版本升级", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void theOfferedDialogKeepsRoomForItsPicture() {
        // A positive layout height means the picture area holds its space even before any image is
        // drawn.
        assertTrue(offeredFromTheAboutRow().findViewById(R.id.dialog_img).getLayoutParams().height > 0);
    }

    @Test
    public void theHomeChecksLaterAndOffersNothingWhenTheAppIsTheNewest() {
        // the app's own version, as the manifest gives it
        server.data.getAsJsonObject("app_version").addProperty("version_code", 1462);
        // With the offered version code equal to the app's own, the home's check runs but finds
        // nothing newer.
        Screens.home();
        // Five seconds of looper time lets the home's delayed check fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        FakeApiServer.await(() -> checks.get() == 1);
        // After the single check arrives, half a second more gives any dialog the answer would
        // trigger time to appear before asserting that none did.
        long end = System.currentTimeMillis() + 500;
        FakeApiServer.await(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PicDialog);
        assertFalse(UpdateUtils.hasNewVersion);
    }

    @Test
    public void theOfferedPackageDownloadsAndOneThatDoesNotMatchItsChecksumIsDropped() {
        // The OK button accepts the offer, and the dialog that follows asks about downloading off
        // Wi-Fi.
        offeredFromTheAboutRow().findViewById(R.id.btn_ok).performClick();
        // off Wi-Fi the app asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
        // Robolectric only records startService, so the service Intent is taken from the
        // application and the service is built from it by hand.
        Intent intent = shadowOf(Application.getInstance()).getNextStartedService();
        // Downloaded packages land in the apk folder under the app's storage path; counting its
        // entries shows what was kept.
        File folder = new File(FileUtils.getStoragePath(), "apk");

        // Runs the download with start id 1 and waits until the service stops itself, which marks
        // the download as done.
        ServiceController<UpdateService> download = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        FakeApiServer.await(() -> shadowOf(download.get()).isStoppedBySelf());
        assertEquals(1, folder.list().length);
        download.destroy();

        // The same ClientUpdateInfo is sent again with its mMd5 replaced by a value the downloaded
        // bytes do not have. The check after the download must therefore fail, the toast must be
        // shown and the folder must end up empty.
        ClientUpdateInfo altered = (ClientUpdateInfo) intent.getSerializableExtra("client_info");
        altered.mMd5 = "0123456789abcdef0123456789abcdef";
        ServiceController<UpdateService> hijacked = Robolectric.buildService(UpdateService.class,
                intent.putExtra("client_info", altered)).create().startCommand(0, 2);
        FakeApiServer.await(() -> shadowOf(hijacked.get()).isStoppedBySelf());
        assertEquals("安装包存在被劫持风险，已删除", Screens.latestToast());
        assertEquals(0, folder.list().length);
    }
}
