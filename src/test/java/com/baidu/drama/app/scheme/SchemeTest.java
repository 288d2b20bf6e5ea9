/*
 * Checks that a browsable view link with the app's scheme resolves, through the manifest's intent
 * filters, to SchemeActivity, and that SchemeActivity, once set up with that intent, starts the
 * drama detail page with the link's drama id and then finishes itself.
 */
package com.baidu.drama.app.scheme;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.drama.Application;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bddrama:// link from outside the app opens the page its route names. */
@RunWith(RobolectricTestRunner.class)
public class SchemeTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /** The privacy question is answered (a page of an earlier test may have left it showing). */
    @Before
    public void privacyAnswered() {
        // The flag is kept on the instance returned by getInstance, so it is reset before every
        // test.
        PrivacyHelper.Companion.getInstance().setDialogShowing(false);
    }

    @Test
    public void outsideLinkOpensTheDramaItNames() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bddrama://drama/detail?drama_id=7&source=share"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 asks for plain resolution with no extra matching options, so the assertion
        // checks which activity the filters alone pick.
        ResolveInfo target = Application.getInstance().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeActivity.class.getName(), target.activityInfo.name);

        // Pins the intent to the resolved class so the controller builds the activity the system
        // picked.
        view.setClassName(Application.getInstance(), target.activityInfo.name);
        ActivityController<SchemeActivity> scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup();

        // setup() runs the lifecycle through resume, so the routing has already happened when the
        // started intent is read.
        Intent opened = shadowOf(scheme.get()).getNextStartedActivity();
        assertEquals(DramaDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The query parameter drama_id=7 arrives as the string extra "7"; source=share is not
        // checked.
        assertEquals("7", opened.getStringExtra("drama_id"));
        assertTrue(scheme.get().isFinishing());
    }
}
