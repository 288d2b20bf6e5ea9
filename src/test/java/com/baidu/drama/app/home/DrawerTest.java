/*
 * Signs a user in with user/drawer answered from DRAWER, then opens the home and its side drawer.
 * The tests check the drawer's contents, what its counters and rows start, the back key, a
 * cancelled drag, and the signed-out home. Each test starts from a fresh install and closes all
 * screens afterward; idle() runs one second of main-looper time after each interaction.
 */
package com.baidu.drama.app.home;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.my.FansActivity;
import com.baidu.drama.app.my.FollowActivity;
import com.baidu.drama.app.setting.SettingActivity;

import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.baidu.drama.app.home.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's side drawer: a signed-in user's profile and menu, loaded from user/drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Fans 3 and follows 4 are the counter texts the tests read. The mine row shows "My page", and
     * the setting row's cmd opens the settings screen.
     */
    static final String DRAWER = "{\"errno\":0,\"data\":{\"user_info\":{\"uk\":\"u1\",\"name\":\"Drama Fan\","
            + "\"interact_info\":{\"fans_num\":3,\"follow_num\":4}},\"tab_info\":["
            + "{\"id\":\"mine\",\"content\":\"My page\",\"cmd\":\"bddrama://author/my\"},"
            + "{\"id\":\"setting\",\"content\":\"Settings\",\"cmd\":\"bddrama://setting\"}]}}";

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void freshInstall() {
        Screens.freshInstall(server);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A signed-in user's home, its drawer opened by the more button. */
    private HomeActivity homeWithTheDrawerOpen() {
        // The user signs in before the home is built, because a signed-out home does not ask for
        // user/drawer, as the last test shows.
        SapiAccountManager.getInstance().signIn("13800000000");
        server.respond("user/drawer", DRAWER);
        HomeActivity home = Screens.home().get();
        // The drawer opens once the answer, handed over by its network thread, is applied.
        FakeApiServer.await(() -> SlideDataManager.Companion.getInstance().getUserInfo() != null);
        // The more button is tapped only after the drawer data is stored; idle then lets the
        // drawer finish opening.
        home.findViewById(R.id.left_top_click).performClick();
        idle();
        return home;
    }

    @Test
    public void theMoreButtonOpensTheSignedInUsersDrawerAndBackClosesIt() {
        HomeActivity home = homeWithTheDrawerOpen();
        View drawer = home.findViewById(R.id.main_menu);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertNotNull(findText(drawer, "Drama Fan"));
        assertNotNull(findText(drawer, "My page"));

        // With the drawer open, back closes it to GONE and does not finish the home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theDrawersCountersAndRowsOpenTheirPages() {
        HomeActivity home = homeWithTheDrawerOpen();
        View drawer = home.findViewById(R.id.main_menu);

        // The fans counter passes the user's uk u1 in the fans_info extra. idle runs between taps
        // so each one is handled before the next.
        TextView fans = drawer.findViewById(R.id.fans_count);
        assertEquals("3", fans.getText().toString());
        fans.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u1", opened.getStringExtra("fans_info"));
        idle();
        TextView follows = drawer.findViewById(R.id.follow_count);
        assertEquals("4", follows.getText().toString());
        follows.performClick();
        assertEquals(FollowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        idle();
        Screens.tap(findText(drawer, "Settings"));
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * content is the root's second child, and its translationX is the drawer's open offset.
     * Dragging left by a quarter of the root's width moves it toward closed, and a cancel in place
     * of an up must settle it back to the open offset within half a pixel. For example, on a
     * 400-pixel-wide root the finger starts 20 pixels right of the offset and moves 100 pixels
     * left.
     */
    @Test
    public void aDragOnTheOpenDrawerThatTheSystemCancelsSettlesBackOpen() {
        HomeActivity home = homeWithTheDrawerOpen();
        ViewGroup root = home.findViewById(R.id.root_view);
        View content = root.getChildAt(1);
        float open = content.getTranslationX();
        float x = open + 20;
        float y = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_MOVE, x - root.getWidth() / 4f, y, 0));
        assertTrue(content.getTranslationX() < open);
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 32, MotionEvent.ACTION_CANCEL, x - root.getWidth() / 4f, y, 0));
        idle();

        assertEquals(open, content.getTranslationX(), 0.5f);
    }

    @Test
    public void signedOutTheHomeOffersSignInAndAsksForNoProfile() {
        // Signed out, the home shows the login entry, hides the more button and sends no
        // user/drawer request.
        HomeActivity home = Screens.home().get();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.left_top_click).getVisibility());
        assertTrue(server.calls("user/drawer").isEmpty());
    }
}
