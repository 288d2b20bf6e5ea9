package com.baidu.drama.app.home;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.app.popular.HomePopularPageView;
import com.baidu.drama.app.search.SearchActivity;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import static com.baidu.drama.app.home.Screens.findText;
import static com.baidu.drama.app.home.Screens.home;
import static com.baidu.drama.app.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tabs, switching between them, the launch channel, leaving, and the config it fetches. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String RECOMMEND = "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
            + "\"author_info\":{},\"drama_info\":{\"drama_id\":\"r1\",\"title\":\"Recommended One\"},"
            + "\"episode_info\":{\"interact_info\":{},\"drama_id\":\"r1\",\"episode_id\":\"r1e1\",\"title\":\"Episode 1\"}}]}}";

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

    /**
     * The tab the home shows. (Under Robolectric nothing draws, so the pager's smooth scroll to a
     * page never moves the views; the pager's current item is what the app switched to.)
     */
    private static int currentTab(HomeActivity home) {
        return ((ViewPager) home.findViewById(R.id.page_container)).getCurrentItem();
    }

    @Test
    public void tappingATabTitleShowsThatTabsPage() {
        server.respond("recommend/mainFeed", RECOMMEND);
        HomeActivity home = home().get();
        assertEquals(0, currentTab(home));
        assertTrue(HomePopularPageView.visible);

        tap(findText(home, "推荐"));
        // The recommend page loads what it shows only once it is the visible page.
        FakeApiServer.await(() -> findText(home, "Recommended One") != null);
        assertEquals(1, currentTab(home));
        assertFalse(HomePopularPageView.visible);
    }

    @Test
    public void theLaunchChannelPicksTheTab() {
        ActivityController<HomeActivity> controller = home("channel", "rmmend");
        HomeActivity home = controller.get();
        assertEquals(1, currentTab(home));
        assertFalse(HomePopularPageView.visible);

        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("channel", "hotfeed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, currentTab(home));
        assertTrue(HomePopularPageView.visible);
    }

    @Test
    public void theSearchIconOpensSearch() {
        HomeActivity home = home().get();
        home.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksFirstAndLeavesOnASecondPressWithinTwoSeconds() {
        HomeActivity home = home().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        home.dispatchKeyEvent(back);
        assertEquals(home.getString(R.string.confirmexitapp), Screens.latestToast());
        assertFalse(home.isFinishing());

        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theConfigFetchedAtLaunchSetsTheTabsOfTheNextStart() {
        server.respond("system/update", "{\"errno\":0,\"data\":{\"homepage_tab\":{\"default_tab_id\":\"timeline\","
                + "\"tab_list\":[{\"tab_id\":\"recommend\",\"tab_name\":\"Rec\"},{\"tab_id\":\"timeline\",\"tab_name\":\"Updates\"},"
                + "{\"tab_id\":\"hot\",\"tab_name\":\"Hot\"}]}}}");
        HomeActivity first = home().get();
        // The answer is stored once its network thread hands it over: a new process reads its tabs.
        FakeApiServer.await(() -> {
            Screens.newProcess();
            return TabConfig.getTabs().size() == 3;
        });
        // This start keeps the tabs it was built with: the default ones.
        assertNotNull(findText(first, "推荐"));

        Screens.newProcess();
        HomeActivity next = home().get();
        // In the tabs' fixed order, and opened on the config's default tab.
        assertEquals(Arrays.asList("Hot", "Updates", "Rec"), Screens.texts(next.findViewById(R.id.indicator)));
        assertEquals(1, currentTab(next));
    }
}
