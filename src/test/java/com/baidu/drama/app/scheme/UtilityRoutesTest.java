package com.baidu.drama.app.scheme;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.search.SearchActivity;
import com.baidu.drama.app.setting.PushManageActivity;
import com.baidu.drama.app.webview.WebViewActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The utility routes of RouteRegistry's handlers: web addresses from a card, and the app links
 * of a campaign page (copy, browser, close, search, push settings, update).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityRoutesTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        Screens.closeAll();
    }

    private static String banner(String title, String cmd) {
        return "{\"tpl_name\":\"hotfeed_operation\",\"title\":\"" + title + "\",\"cmd\":\"" + cmd + "\"}";
    }

    /** The campaign page, opened by a card's web link as SchemeLauncher opens it. */
    private static WebViewActivity campaign() {
        // A plain Activity is the caller, so the only intent it records is the one SchemeLauncher
        // starts.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeLauncher.launchScheme(card, "https://alpha.video.example/event");
        // The web page is started from that recorded intent, so it gets whatever extras
        // SchemeLauncher set.
        return Screens.start(WebViewActivity.class, shadowOf(card).getNextStartedActivity()).get();
    }

    /** A link of the page tapped: the web view hands it to the page's client. */
    private static boolean follow(WebViewActivity page, String link) {
        WebView view = page.findViewById(R.id.mwebview);
        // Calls the client directly instead of loading the link, which is how the test sees the
        // return value.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    private static String opened(Activity from) {
        // Reads only the next started intent, so each call uses up one launch; it throws a null
        // pointer exception if nothing was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void bannersWithHttpAndHttpsAddressesOpenTheWebPage() {
        Screens.freshInstall(server);
        // Only the choice tab is listed, and has_more 0 ends the feed after two banners, one with
        // an http cmd and one with https.
        server.respond("recommend/hotFeedv2", "{\"errno\":0,\"data\":{\"tab_info\":{\"default_tab\":\"choice\","
                + "\"list\":[{\"tab_id\":\"choice\",\"tab_name\":\"Picks\"}]},\"module_info\":{\"has_more\":0,\"list\":["
                + banner("Plain Page", "http://alpha.video.example/plain") + ","
                + banner("Safe Page", "https://alpha.video.example/safe") + "]}}}");
        HomeActivity home = Screens.home().get();
        // Waits until the feed response is on screen; "Safe Page" is the later of the two banners.
        FakeApiServer.await(() -> findText(home, "Safe Page") != null);

        // Both schemes must reach WebViewActivity with the address unchanged in the url extra.
        tap(findText(home, "Plain Page"));
        Intent plain = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("http://alpha.video.example/plain", plain.getStringExtra("url"));
        tap(findText(home, "Safe Page"));
        assertEquals("https://alpha.video.example/safe", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        WebViewActivity page = campaign();
        // Uri.encode turns the space into %20, so the route must decode the text parameter to get
        // "CODE 42" back.
        assertTrue(follow(page, "bddrama://copy?text=" + Uri.encode("CODE 42")));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void browserOpensTheAddressInTheSystemsBrowser() {
        WebViewActivity page = campaign();
        // The encoded address travels as a query parameter; the route decodes it and starts an
        // ACTION_VIEW intent with it as data.
        assertTrue(follow(page, "bddrama://browser?url=" + Uri.encode("https://other.example/page")));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/page", view.getDataString());
    }

    @Test
    public void closeEndsThePage() {
        WebViewActivity page = campaign();
        // close takes no parameters; the client must consume it and the page must then be
        // finishing.
        assertTrue(follow(page, "bddrama://close"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void searchOpensTheSearchPage() {
        WebViewActivity page = campaign();
        assertTrue(follow(page, "bddrama://search"));
        assertEquals(SearchActivity.class.getName(), opened(page));
    }

    @Test
    public void pushSettingsOpensThePushSettingsPage() {
        WebViewActivity page = campaign();
        // The path setting/push, not just the host, selects the push settings page.
        assertTrue(follow(page, "bddrama://setting/push"));
        assertEquals(PushManageActivity.class.getName(), opened(page));
    }

    @Test
    public void updateRunsTheUpdateCheck() {
        WebViewActivity page = campaign();
        // With no active network the check stops at its first step, so this test registers no
        // update response.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(follow(page, "bddrama://swan/update"));
        // The check's first step: without a network it says so.
        assertEquals(page.getString(R.string.network_invalid), Screens.latestToast());
    }
}
