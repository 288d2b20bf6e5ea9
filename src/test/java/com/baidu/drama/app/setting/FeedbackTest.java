package com.baidu.drama.app.setting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import common.network.CommonParams;
import common.task.PrefCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: the settings row's feedback sheet, and the feedback page with its hidden commands. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * A new server for each test: respond() sets a canned body for an API path, and calls()
     * returns the requests that reached that path together with their form fields.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void theFeedbackRowOpensASheetCarryingTheUserAndDevice() {
        // Signing in and refreshing the user info first gives UserEntity a uid, which the shared
        // text must contain next to the device's cuid.
        SapiAccountManager.getInstance().signIn("13800138000");
        UserEntity.get().refreshInfo();
        // setup() runs the whole create-start-resume cycle, so by the time it returns the proxy
        // has already started its chooser and begun finishing.
        Activity proxy = Robolectric.buildActivity(FeedBackProxyActivity.class).setup().get();

        Intent sheet = shadowOf(proxy).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        // The share text is not on the chooser itself but on the inner intent stored under
        // EXTRA_INTENT.
        String text = ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows what was actually
        // shared.
        assertTrue(text, text.contains(UserEntity.get().uid) && text.contains(CommonParams.getCuid()));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void theCounterFollowsTheTextAndSendingNeedsFiveCharacters() {
        FeedbackActivity page = openFeedback();
        EditText content = page.findViewById(R.id.tvcontent);
        TextView send = page.findViewById(R.id.titlebar_textright);
        assertFalse(send.isEnabled());

        // At four characters the counter reads 4/200 and the send text becomes enabled, but it is
        // not clickable until a fifth character is typed, so enabled and clickable are separate
        // gates.
        content.setText("slow");
        assertEquals("4/200", ((TextView) page.findViewById(R.id.feedback_text_count)).getText().toString());
        assertTrue(send.isEnabled());
        assertFalse(send.isClickable());
        content.setText("slow!");
        assertTrue(send.isClickable());
    }

    @Test
    public void theGetPushIdCommandShowsTheBoundChannelAndCopiesIt() {
        // The push service's bind result, as it reaches the receiver that the manifest registers.
        Application.get().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE")
                .putExtra("method", "method_bind").putExtra("channel_id", "chan-42"));
        // Draining the main looper delivers the broadcast before the page opens, so the bound
        // channel is already known when the command runs.
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackActivity page = openFeedback();

        ((EditText) page.findViewById(R.id.tvcontent)).setText("*#123#getPushId");
        // The send text doubles as the command trigger: with this text in the field, the page
        // shows the bound channel in the hkself view.
        page.findViewById(R.id.titlebar_textright).performClick();

        TextView info = page.findViewById(R.id.feedback_text_hkself);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("PushId:\nchan-42", info.getText().toString());
        // A long press copies only the channel id, without the PushId label.
        info.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chan-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theGetPushIdCommandShowsNothingBeforeBinding() {
        // With no channel id stored, the same command leaves the info view hidden.
        PrefCache.getInstanceWithContext(Application.get()).putString("push_channelid", "");
        FeedbackActivity page = openFeedback();

        ((EditText) page.findViewById(R.id.tvcontent)).setText("*#123#getpushid");
        page.findViewById(R.id.titlebar_textright).performClick();

        assertEquals(View.GONE, page.findViewById(R.id.feedback_text_hkself).getVisibility());
    }

    @Test
    public void theFeedbackWithItsContactReachesTheServerAndThePageClosesWithItsMessage() {
        // errno 0 means accepted; the page shows the reply's errmsg as a toast and then finishes.
        server.respond("system/feedback", "{\"errno\":0,\"errmsg\":\"感谢你的反馈\"}");
        FeedbackActivity page = openFeedback();
        ((EditText) page.findViewById(R.id.tvcontent)).setText("videos stop at night");
        ((EditText) page.findViewById(R.id.feedback_text_contact)).setText("13800138000");
        page.findViewById(R.id.titlebar_textright).performClick();

        // Sending is asynchronous, so the test polls until the page is finishing instead of
        // checking at once.
        FakeApiServer.await(page::isFinishing);
        // The contact is appended to the content after an '&' in the single content field, so
        // 'videos stop at night' plus the contact is posted as 'videos stop at night&' followed by
        // the number.
        assertEquals("videos stop at night&13800138000", server.calls("system/feedback").get(0).form.get("content"));
        assertEquals("感谢你的反馈", Screens.latestToast());
    }

    @Test
    public void aFailedOrRefusedSendEndsTheLoadingShowsTheErrorAndKeepsThePage() {
        FeedbackActivity page = openFeedback();
        // The loading overlay is the parent of the animation view, so its visibility stands for
        // the whole overlay.
        View loading = (View) page.findViewById(R.id.loading_animation_view).getParent();
        ((EditText) page.findViewById(R.id.tvcontent)).setText("videos stop at night");
        // No canned answer exists yet for system/feedback, so this first send fails; the overlay
        // shows at once and the toast ends up as the http_error_3 string.
        page.findViewById(R.id.titlebar_textright).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        FakeApiServer.await(() -> loading.getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.http_error_3), Screens.latestToast());

        // The second send gets errno 1: the server's errmsg becomes the toast and, unlike with
        // errno 0, the page stays open.
        server.respond("system/feedback", "{\"errno\":1,\"errmsg\":\"反馈太频繁\"}");
        page.findViewById(R.id.titlebar_textright).performClick();
        // The toast is awaited together with the overlay, because the overlay alone could still
        // match the hidden state left by the first attempt.
        FakeApiServer.await(() -> loading.getVisibility() == View.GONE && "反馈太频繁".equals(Screens.latestToast()));
        assertFalse(page.isFinishing());
    }

    /** The page as bddrama://feedback opens it. */
    private static FeedbackActivity openFeedback() {
        // A plain activity acts as the caller. launch() must report success, and the intent it
        // started is handed to FeedbackActivity, so the page gets the same extras a scheme launch
        // gives.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new SchemeBuilder("bddrama://feedback").launch(caller));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }
}
