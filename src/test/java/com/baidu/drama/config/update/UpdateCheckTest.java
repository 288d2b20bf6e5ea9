package com.baidu.drama.config.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check: each check answers, a finished one does not block the next, no network. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void eachCheckAnswersAndAFinishedOneDoesNotBlockTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        UpdateUtils.checkUpdate(activity, true, true, false, answers::add);
        FakeApiServer.await(() -> answers.size() == 1);
        UpdateUtils.checkUpdate(activity, true, true, false, answers::add);
        FakeApiServer.await(() -> answers.size() == 2);

        assertEquals(List.of(false, false), answers);
        assertTrue(ShadowToast.getLatestToast() == null || !activity.getString(R.string.have_updating).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
    }

    @Test
    public void withoutNetworkTheCheckSaysSoAndDoesNotRun() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Boolean> answers = new ArrayList<>();

        UpdateUtils.checkUpdate(activity, true, true, false, answers::add);

        assertEquals(activity.getString(R.string.network_invalid),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertTrue(answers.isEmpty());
    }
}
