/*
 * Checks how links become activity starts. Tests either open SchemeActivity with a view intent, or
 * call SchemeBuilder and SchemeLauncher from a plain caller activity, then read the recorded next
 * start. Covered are the fallback to home, a link dropped while the privacy prompt shows, path
 * routes over host routes, unpacking of the params JSON, web addresses, launches without an
 * activity, links for other apps, back schemes for the scheme page and a mini app, and the host
 * check used by web pages.
 */
package com.baidu.drama.app.scheme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.drama.Application;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.my.FansActivity;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.setting.AboutUsActivity;
import com.baidu.drama.app.setting.SettingActivity;
import com.baidu.drama.app.swan.launch.LaunchCallback;
import com.baidu.drama.app.webview.WebViewActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.swan.apps.SwanAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The routing rules behind a scheme link: lookup order, fallbacks, extras, back schemes (a mini app's too). */
@RunWith(RobolectricTestRunner.class)
public class SchemeRoutingTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /** The privacy question is answered (a page of an earlier test may have left it showing). */
    @Before
    @After
    public void privacyAnswered() {
        PrivacyHelper.Companion.getInstance().setDialogShowing(false);
    }

    /**
     * inhome tells SchemeActivity whether the home is already open; setup runs it to resumed, when
     * it routes the link.
     */
    private static ActivityController<SchemeActivity> open(String link, boolean inHome) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(Application.getInstance(), SchemeActivity.class);
        view.putExtra("inhome", inHome);
        return Robolectric.buildActivity(SchemeActivity.class, view).setup();
    }

    /**
     * A bare activity to launch from, whose shadow then holds the recorded start.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes and removes the next recorded start; returns null when nothing was started.
     */
    private static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aLinkNoRouteTakesOpensHomeUnlessHomeIsAlreadyOpen() {
        assertEquals(HomeActivity.class.getName(), opened(open("bddrama://nowhere/at/all", false).get()));
        // The same unknown link with inhome true starts nothing.
        assertNull(opened(open("bddrama://nowhere/at/all", true).get()));
    }

    @Test
    public void aLinkThatArrivesWhileThePrivacyDialogShowsIsDropped() {
        PrivacyHelper.Companion.getInstance().setDialogShowing(true);
        SchemeActivity scheme = open("bddrama://drama/detail?drama_id=7", false).get();
        assertNull(opened(scheme));
        // A dropped link still finishes the scheme activity.
        assertTrue(scheme.isFinishing());
    }

    @Test
    public void aRouteWithAPathWinsOverTheRouteOfItsHost() {
        Activity from = caller();
        // A route for setting/about is chosen with or without a trailing slash, while an unknown
        // path under setting falls back to the setting host's route.
        assertTrue(new SchemeBuilder("bddrama://setting/about").launch(from));
        assertEquals(AboutUsActivity.class.getName(), opened(from));
        assertTrue(new SchemeBuilder("bddrama://setting/about/").launch(from));
        assertEquals(AboutUsActivity.class.getName(), opened(from));
        assertTrue(new SchemeBuilder("bddrama://setting/unknown").launch(from));
        assertEquals(SettingActivity.class.getName(), opened(from));
    }

    @Test
    public void theParamsFieldIsUnpackedIntoExtrasButItsFeedExtIsKeptAside() {
        Activity from = caller();
        // params carries URL-encoded JSON; its drama_id becomes an extra beside the plain query's
        // tab, while feedext and params are left off the intent.
        new SchemeBuilder(Uri.parse("bddrama://drama/detail?params=" + Uri.encode("{\"drama_id\":\"9\",\"feedext\":\"fx\"}")
                + "&tab=hot")).launch(from);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DramaDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("drama_id"));
        assertEquals("hot", next.getStringExtra("tab"));
        assertFalse(next.hasExtra("feedext"));
        assertFalse(next.hasExtra("params"));
    }

    @Test
    public void aWebAddressOpensTheWebViewWithTheAddress() {
        Activity from = caller();
        assertTrue(new SchemeBuilder("https://page.example/a?b=1").launch(from));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The whole address, query included, is passed in the url extra.
        assertEquals("https://page.example/a?b=1", next.getStringExtra("url"));
    }

    @Test
    public void aLaunchWithoutAnActivityStartsANewTaskWithTheCallersExtras() {
        Bundle extras = new Bundle();
        extras.putString("fans_info", "u1");
        // With a null activity the start comes from the application, which the platform allows
        // only with FLAG_ACTIVITY_NEW_TASK; the bundle's fans_info is copied onto the intent.
        assertTrue(SchemeLauncher.launchSchemeWithExtras(null, "bddrama://author/fans", extras));
        Intent next = shadowOf(Application.getInstance()).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("fans_info"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aCardWithoutALinkOpensNothing() {
        Activity from = caller();
        // A null link returns false and starts nothing.
        assertFalse(SchemeLauncher.launchScheme(from, null));
        assertNull(opened(from));
    }

    @Test
    public void aKnownAppsLinkOpensThatAppOnlyWhenItIsInstalled() {
        Activity from = caller();
        // Returns false while no installed activity handles this scheme.
        assertFalse(new SchemeBuilder("bdnetdisk://open?x=1").launch(from));

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("bdnetdisk");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName disk = new ComponentName("com.example.disk", "com.example.disk.Main");
        shadowOf(Application.getInstance().getPackageManager()).addActivityIfNotPresent(disk);
        shadowOf(Application.getInstance().getPackageManager()).addIntentFilterForActivity(disk, filter);
        assertTrue(new SchemeBuilder("bdnetdisk://open?x=1").launch(from));
        assertEquals("bdnetdisk://open?x=1", shadowOf(from).getNextStartedActivity().getDataString());

        // A scheme the app does not list returns false.
        assertFalse(new SchemeBuilder("unheard://open").launch(from));
    }

    @Test
    public void theBackSchemeOpensWhenTheUserComesBackFromTheLinkedPage() {
        ActivityController<SchemeActivity> scheme = open("bddrama://drama/detail?drama_id=7&back="
                + Uri.encode("{\"type\":\"default\",\"scheme\":\"bddrama://home\"}"), false);
        // The detail page opens first, and the scheme activity stays alive to wait for the user's
        // return.
        assertEquals(DramaDetailActivity.class.getName(), opened(scheme.get()));
        assertFalse(scheme.get().isFinishing());

        // The next resume, as on return from the detail page, starts the back scheme's home and
        // finishes the scheme activity.
        scheme.pause().resume();
        assertEquals(HomeActivity.class.getName(), opened(scheme.get()));
        assertTrue(scheme.get().isFinishing());
    }

    @Test
    public void aSecondLinkWhileTheFirstWaitsForItsBackSchemeOpensTheSecond() {
        ActivityController<SchemeActivity> scheme = open("bddrama://drama/detail?drama_id=7&back="
                + Uri.encode("{\"scheme\":\"bddrama://home\"}"), false);
        // Discards the first link's detail start so the next read sees only what the new intent
        // causes.
        shadowOf(scheme.get()).getNextStartedActivity();

        // A new intent while the first link waits replaces it: on resume, drama 8 opens instead of
        // the back scheme.
        scheme.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bddrama://drama/detail?drama_id=8"))).resume();
        Intent next = shadowOf(scheme.get()).getNextStartedActivity();
        assertEquals("8", next.getStringExtra("drama_id"));
    }

    @Test
    public void aMiniAppsBackSchemeThatNoAppHandlesIsDropped() {
        Bundle extras = new Bundle();
        extras.putString("extraData", "{\"backScheme\":\"unheard://open\"}");
        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(Application.getInstance()).checkActivities(true);
        SwanAppActivity miniApp = Robolectric.buildActivity(SwanAppActivity.class).setup().get();

        new LaunchCallback().a(miniApp, 0, new com.baidu.swan.apps.v.c.b(extras));
        assertNull(shadowOf(miniApp).getNextStartedActivity());
    }

    @Test
    public void onlyVideoHostsAreTrustedByTheWebPages() {
        assertTrue(SchemeHostWhitelist.isTrustedHost("alpha.video.example"));
        // Case is ignored, and a host under an accepted one passes, as the m. prefix shows.
        assertTrue(SchemeHostWhitelist.isTrustedHost("M.Beta.Video.Example"));
        // A host that only shares the ending without a dot before it, or that has more labels
        // after it, is rejected.
        assertFalse(SchemeHostWhitelist.isTrustedHost("evilalpha.video.example"));
        assertFalse(SchemeHostWhitelist.isTrustedHost("alpha.video.example.evil.example"));
    }
}
