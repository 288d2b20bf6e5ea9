package com.baidu.drama.developer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.app.developer.helper.DevModeHelper;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.webview.WebViewActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import common.network.CommonParams;
import common.network.mvideo.ApiClient;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer screen, opened by its link in developer mode: its test pages, the passport domain, and the CUID, sids and cookie editors. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private DeveloperActivity activity;
    /**
     * The CUID as it was before any test changed it; the After method restores it.
     */
    private String cuid;

    @Before
    public void openTheDeveloperScreen() {
        cuid = CommonParams.getCuid();
        DevModeHelper.setDev(true);
        activity = open();
    }

    @After
    public void restoreTheDeviceCuidAndLeaveDeveloperMode() {
        CommonParams.setCuid(cuid);
        DevModeHelper.setDev(false);
    }

    /** The developer screen, as its link opens it. */
    private static DeveloperActivity open() {
        // launchScheme starts from the application context, so the Intent is read from the
        // application's shadow, not from an activity.
        SchemeLauncher.launchScheme(Application.get(), "bddrama://developer");
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeveloperActivity.class, intent).setup().get();
    }

    @Test
    public void outsideDeveloperModeTheLinkOpensNothing() {
        // Undoes the setDev(true) from the Before method. The screen already opened stays, but a
        // fresh link must start nothing.
        DevModeHelper.setDev(false);
        SchemeLauncher.launchScheme(Application.get(), "bddrama://developer");
        assertNull(shadowOf(Application.get()).getNextStartedActivity());
    }

    @Test
    public void theSchemeTestRowOpensItsPageUnderItsTitle() {
        assertEquals("scheme测试页面",
                ((TextView) activity.findViewById(R.id.debug_scheme).findViewById(R.id.left_text)).getText().toString());
        activity.findViewById(R.id.debug_scheme).performClick();

        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("scheme测试页面", ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
        // The scheme test page is a bundled asset, loaded into the WebView found by its layout id.
        assertEquals("file:///android_asset/hkschema.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.mwebview)).getLastLoadedUrl());
    }

    @Test
    public void theChosenPassportDomainIsKept() {
        activity.findViewById(R.id.passport_domain).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the third domain choice, which the row's hint must then read as QA.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("QA", hint(activity, R.id.passport_domain));
        // A second screen built from scratch also shows QA, so the choice was stored and not only
        // held in the first screen's views.
        DeveloperActivity again = open();
        assertEquals("QA", hint(again, R.id.passport_domain));
    }

    @Test
    public void theCuidEditorChangesTheCuidTheAppSends() {
        activity.findViewById(R.id.cuid_editor).performClick();
        EditText field = field(0);
        assertEquals(cuid, field.getText().toString());
        // The spaces around the value test trimming: both the CUID and the cookie must read
        // dev-cuid.
        field.setText(" dev-cuid ");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("dev-cuid", CommonParams.getCuid());
        // The new CUID must also appear as the BAIDUCUID cookie the jar sends to the server's URL.
        assertTrue(cookies().contains("BAIDUCUID=dev-cuid"));
    }

    @Test
    public void theSidsEditorSetsTheSidsSentWithEachRequest() {
        activity.findViewById(R.id.sids_editor).performClick();
        field(0).setText("1001_2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A remote config fetch provides a request to inspect; its recorded query must include the
        // sids value set above.
        ConfigLoader.getInstance(activity).fetchRemoteConfig();
        FakeApiServer.await(() -> !server.calls("system/update").isEmpty());
        assertTrue(server.calls("system/update").get(0).query.contains("sids=1001_2"));
    }

    @Test
    public void theCookieEditorAddsACookieToTheAppsRequests() {
        activity.findViewById(R.id.cookie_editor).performClick();
        // The first field takes the cookie name and the second its value.
        field(0).setText("debug_flag");
        field(1).setText("on");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cookies().contains("debug_flag=on"));
    }

    /**
     * Joins the cookies the app's jar would send to the fake server into name=value; pairs, so a
     * test can look for one pair with contains.
     */
    private String cookies() {
        List<Cookie> cookies = ApiClient.getInstance().getCookieJar().loadForRequest(HttpUrl.parse(server.url()));
        StringBuilder all = new StringBuilder();
        for (Cookie cookie : cookies) {
            all.append(cookie.name()).append('=').append(cookie.value()).append(';');
        }
        return all.toString();
    }

    /**
     * The editor dialog's custom view is a ViewGroup whose children are its EditText fields in
     * order; index picks one of them.
     */
    private static EditText field(int index) {
        ViewGroup fields = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return (EditText) fields.getChildAt(index);
    }

    private static String hint(DeveloperActivity activity, int id) {
        // Reads the text a SettingItemView row shows at its right, where the screen shows the
        // current setting.
        return ((com.baidu.drama.developer.widget.SettingItemView) activity.findViewById(id)).getRightHintValue();
    }
}
