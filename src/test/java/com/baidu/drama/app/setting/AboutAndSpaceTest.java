/*
 * Checks two settings pages. The about page's version text, update row hint and service link are
 * read, and the link's intent is used to build the web page, whose last loaded address is
 * compared. The storage test writes a 2 MiB file into an apk folder under FileUtils' storage path,
 * opens ManageSpaceActivity through the setting/space link, and waits for the cache row to read
 * 2.0M. It then confirms the clear dialog and expects 0.0MB, the folder gone and a success toast.
 */
package com.baidu.drama.app.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.webview.WebViewActivity;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.mv.drama.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page and its agreement pages; the storage page that bddrama://setting/space opens. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndSpaceTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void aboutShowsTheVersionAndOpensTheUserAgreement() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(about.getString(R.string.current_version, "1.4.5.12"),
                ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        assertEquals(about.getString(R.string.check_update),
                ((TextView) about.findViewById(R.id.check_update).findViewById(R.id.left_text)).getText().toString());
        assertEquals(about.getString(R.string.is_new_version),
                ((SettingItemView) about.findViewById(R.id.check_update)).getRightHintValue());

        about.findViewById(R.id.service).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // trim() drops whitespace around the loaded address before the comparison.
        assertEquals("https://docs.example/d/growth/useragreement",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.mwebview)).getLastLoadedUrl().trim());
    }

    @Test
    public void theStoragePageShowsTheCacheAndClearsIt() throws IOException {
        File apk = new File(FileUtils.getStoragePath(), "apk");
        // Creates the folder for the write below; if it already exists mkdirs returns false, and
        // that result is ignored.
        apk.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(apk, "old.apk"))) {
            // 2 * 1024 * 1024 = 2,097,152 zero bytes, which the page shows as 2.0M.
            out.write(new byte[2 * 1024 * 1024]);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch must report the link as handled; the intent it started is then read from the
        // caller.
        assertTrue(new SchemeBuilder("bddrama://setting/space").launch(caller));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ManageSpaceActivity space = Robolectric.buildActivity(ManageSpaceActivity.class, intent).setup().get();
        SettingItemView cache = space.findViewById(R.id.system_clear_cache);
        // The size is awaited because the hint is filled in after setup returns.
        FakeApiServer.await(() -> "2.0M".equals(cache.getRightHintValue()));

        cache.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // view_dialog_right confirms the clear.
        confirm.findViewById(R.id.view_dialog_right).performClick();

        // After clearing, the hint takes the 0.0MB form, and the apk folder itself must be gone,
        // not just its file.
        FakeApiServer.await(() -> "0.0MB".equals(cache.getRightHintValue()));
        assertTrue(!apk.exists());
        // The toast has its own view, so its text is read from the toast_text view inside it.
        assertEquals(space.getString(R.string.manage_space_clear_suceess),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
