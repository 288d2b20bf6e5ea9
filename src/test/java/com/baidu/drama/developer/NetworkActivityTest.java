package com.baidu.drama.developer;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.developer.helper.DevModeHelper;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.app.scheme.SchemeActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network tool behind the developer screen, which bddrama://developer opens in developer mode. */
@RunWith(RobolectricTestRunner.class)
public class NetworkActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        DevModeHelper.setDev(false);
        Screens.closeAll();
    }

    @Test
    public void theDevelopersNetworkRowOpensTheNetworkTool() {
        DevModeHelper.setDev(true);
        // Marks the privacy dialog as not showing before the link arrives, since the test expects
        // the link to be passed on to the developer screen.
        PrivacyHelper.Companion.getInstance().setDialogShowing(false);
        // setClass aims the view Intent straight at SchemeActivity, with the link as its data, as
        // an outside app opening the link would reach it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bddrama://developer"))
                .setClass(Application.getInstance(), SchemeActivity.class);
        SchemeActivity scheme = Screens.start(SchemeActivity.class, link).get();
        DeveloperActivity developer = Screens.start(DeveloperActivity.class, shadowOf(scheme).getNextStartedActivity()).get();

        developer.findViewById(R.id.network_tool).performClick();
        Intent next = shadowOf(developer).getNextStartedActivity();
        assertEquals(NetworkActivity.class.getName(), next.getComponent().getClassName());
        NetworkActivity network = Screens.start(NetworkActivity.class, next).get();
        assertEquals("网络诊断工具", ((TextView) network.findViewById(R.id.titlebar_title)).getText().toString());
        assertTrue(network.findViewById(R.id.send_http_flow).isShown());
    }
}
