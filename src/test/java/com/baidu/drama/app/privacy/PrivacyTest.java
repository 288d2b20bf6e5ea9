/*
 * Drives the first-start privacy consent flow on a Robolectric home screen. Each test starts from
 * a fresh install with the stored consent flag cleared. It lets the main looper run 600 ms so the
 * home can record its start of the prompt activity, then starts that activity itself and takes the
 * dialog it shows. Agreeing is checked by the dialog closing, the helper reporting consent, and no
 * new start after a pause and resume. Declining is checked through the follow-up confirmation
 * dialog, whose confirm brings up a new prompt.
 */
package com.baidu.drama.app.privacy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy prompt of the first start: the home asks for consent; agreeing ends it, declining asks again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @After
    public void close() {
        // Runs after each test so the next test's home is built without screens left over from
        // this one.
        Screens.closeAll();
    }

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void firstStart() {
        Screens.freshInstall(server);
        // Written after freshInstall, so the home built next finds consent not given and asks for
        // it.
        KVStore.getDefaultEngine(Application.getInstance()).putBoolean("key_user_privacy_protocol", false);
        controller = Screens.home();
        home = controller.get();
        // idleFor advances the main looper's clock by 600 ms and runs the posts due by then,
        // including a delayed start of the prompt activity, so openPrompt finds it recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Robolectric records the home's start of the wrapper activity without running it, so this
     * takes that intent (getNextStartedActivity also removes it), checks its target, starts the
     * wrapper itself and returns the prompt dialog it shows.
     */
    private Dialog openPrompt() {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyDialogWrapperActivity.class.getName(), next.getComponent().getClassName());
        Screens.start(PrivacyDialogWrapperActivity.class, next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStoresConsentAndThePromptDoesNotComeBack() {
        Dialog prompt = openPrompt();
        prompt.findViewById(R.id.agree_view).performClick();

        assertFalse(prompt.isShowing());
        assertTrue(PrivacyHelper.Companion.getInstance().isPrivacyAgreed());
        // The pause and resume make the home run its resume-time checks again; after another 600
        // ms the null next start shows the prompt was not relaunched.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void decliningAsksAgainAndTheBackKeyClosesNeither() {
        Dialog prompt = openPrompt();
        // onKeyDown returning true means the dialog consumes the back key rather than passing it
        // on to dismiss the dialog.
        assertTrue(prompt.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        prompt.findViewById(R.id.not_agree_view).performClick();

        Dialog ensure = ShadowDialog.getLatestDialog();
        assertTrue(ensure instanceof PrivacyEnsureDialog && ensure.isShowing());
        assertFalse(prompt.isShowing());
        assertFalse(PrivacyHelper.Companion.getInstance().isPrivacyAgreed());
        ensure.findViewById(R.id.confirm_view).performClick();

        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyDialog && again.isShowing());
        // assertNotSame proves the confirm built a new PrivacyDialog rather than showing the first
        // one again.
        assertNotSame(prompt, again);
        assertFalse(ensure.isShowing());
    }
}
