/*
 * Drives WebViewActivity under Robolectric with no real browser engine. Each test opens the page
 * through the helper open, the way other screens do, then works on the ShadowWebView that web
 * returns. Link handling, page answers and file choosing are exercised by calling the page's
 * WebViewClient and WebChromeClient directly. Activity results are fed back with receiveResult.
 * The FakeApiServer rule supplies a local base URL for the help page.
 */
package com.baidu.drama.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.drama.app.setting.SettingActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import common.network.CommonParams;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page: opening a URL, app links in the page and their answer, the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void openUrlShowsThePageWithItsTitle() {
        // server.url() ends in a slash, so appending help gives a full page address on the local
        // server.
        WebViewActivity page = open(server.url() + "help", "Help");

        assertEquals("Help", ((TextView) page.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(server.url() + "help", web(page).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void withoutAUrlThePageCloses() {
        // An empty Intent carries no URL extra, and the activity is expected to finish itself
        // during setup.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();

        assertTrue(page.isFinishing());
    }

    @Test
    public void anAppLinkInThePageOpensItsScreenAndItsAnswerGoesBackToThePage() {
        WebViewActivity page = open("https://alpha.video.example/event", "Event");
        WebViewClient client = web(page).getWebViewClient();
        android.webkit.WebView view = page.webView.getmWebview();

        // An ordinary https link returns false, which leaves the WebView to load it. A bddrama
        // link returns true, meaning the app handles it by starting a screen for a result.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://alpha.video.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, "bddrama://setting?callback=done"));
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        // The result extras status, message and data become one JSON object. The callback named in
        // the link, done, is called with that JSON as a quoted string argument. Data given as JSON
        // text is nested as an object, not as a string.
        shadowOf(page).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("status", 1).putExtra("message", "ok").putExtra("data", "{\"x\":2}"));
        assertEquals("javascript:done(\"{\\\"status\\\":1,\\\"message\\\":\\\"ok\\\",\\\"data\\\":{\\\"x\\\":2}}\");",
                web(page).getLastLoadedUrl());
    }

    @Test
    public void anAnswerWithQuotesReachesThePageAsTheSameText() {
        WebViewActivity page = open("https://alpha.video.example/event", "Event");
        WebViewClient client = web(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.webView.getmWebview(), "bddrama://setting?callback=done"));
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;

        shadowOf(page).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("status", 1).putExtra("message", "it's \"ok\""));
        // Without a data extra the answer carries an empty object. The message's double quotes are
        // escaped once inside the JSON, then JSONObject.quote escapes the whole answer again for
        // the javascript: call, so the page decodes the original text.
        String answer = "{\"status\":1,\"message\":\"it's \\\"ok\\\"\",\"data\":{}}";
        assertEquals("javascript:done(" + JSONObject.quote(answer) + ");", web(page).getLastLoadedUrl());
    }

    @Test
    public void theJsBridgeSignsOnlyForTrustedPages() throws Exception {
        WebViewActivity page = open("https://alpha.video.example/event", "Event");
        android.webkit.WebView view = page.webView.getmWebview();
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The bridge object registered under the name Xsw is fetched from the shadow, so its
        // method can be called as the page would call it.
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("Xsw");
        // The browser engine reports the page's start, which gives the page its address.
        WebViewClient client = web(page).getWebViewClient();
        client.onPageStarted(view, "https://alpha.video.example/event", null);

        // wgz returns Base64, without line wrapping, of a UTF-8 JSON object holding the script,
        // the page address given by onPageStarted and the device CUID.
        JSONObject signed = new JSONObject(new String(Base64.decode(bridge.wgz("risk()"), Base64.NO_WRAP),
                StandardCharsets.UTF_8));
        assertEquals("risk()", signed.getString("js"));
        assertEquals("https://alpha.video.example/event", signed.getString("url"));
        assertEquals(CommonParams.getCuid(), signed.getString("c"));

        // Once the page has moved to another host, the same call must yield empty text instead of
        // a signed value.
        client.onPageStarted(view, "https://other.example/page", null);
        assertEquals("", bridge.wgz("risk()"));
    }

    @Test
    public void aPickerThatReturnsNoFileStillAnswersThePagesFileChooser() {
        WebViewActivity page = open("https://alpha.video.example/upload", "Upload");
        android.webkit.WebView view = page.webView.getmWebview();
        // Seeded with a non-null value, so the later assertNull proves the callback was actually
        // called with null rather than left untouched.
        final Uri[][] answer = {{Uri.EMPTY}};
        assertTrue(web(page).getWebChromeClient().onShowFileChooser(view,
                new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        answer[0] = value;
                    }
                }, null));
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;

        // This is an OK result whose Intent has no data URI, as from a picker that returned no
        // file. The page's callback must still be called, with null.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNull(answer[0]);
    }

    /**
     * Starts the page through WebViewActivity.openUrl from a plain caller activity and checks that
     * the started Intent targets WebViewActivity. The page is then built from that Intent, so it
     * reads the extras exactly as openUrl packed them.
     */
    private static WebViewActivity open(String url, String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.openUrl(caller, url, title);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Shadow of the inner android WebView that webView wraps; it records loaded URLs and the
     * installed clients.
     */
    private static ShadowWebView web(WebViewActivity page) {
        return shadowOf(page.webView.getmWebview());
    }
}
