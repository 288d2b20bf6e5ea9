/*
 * Tests the hao123 framework's base activity, activity registry, bound progress bar and
 * application exit, using small pages built on BaseActivity. Page sets a single TextView with the
 * id text1 as its content and copies its injected field inside onInitData. This lets one test see
 * whether injection came before that hook. OtherPage gives the registry tests a second distinct
 * page class. The exit test first makes ActivityRegistry follow this test's application, because
 * the registry keeps the first application that registered.
 */
package com.baidu.hao123.framework;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.widget.base.MProgressBar;
import com.baidu.mv.drama.R;

import org.junit.Test;

import java.lang.reflect.Field;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The framework's pages: views injected into their fields, the current page, and exiting the app. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPagesTest {

    /** A page whose content is one text view with an id. */
    public static class Page extends BaseActivity {
        @InjectView(android.R.id.text1)
        TextView title;
        /**
         * Copy taken inside onInitData, showing whether injection had already run when that hook
         * was called.
         */
        TextView titleInInitData;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setId(android.R.id.text1);
            setContentView(text);
        }

        @Override
        protected void onInitData() {
            // If injection ran after this hook, the copy would be null and the second assertion
            // would fail.
            titleInInitData = title;
        }
    }

    public static class OtherPage extends Page {
    }

    @Test
    public void aPagesViewsAreInjectedBeforeItsInitHooks() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        assertSame(page.findViewById(android.R.id.text1), page.title);
        assertSame(page.title, page.titleInInitData);
    }

    @Test
    public void theCurrentPageIsTheLastStartedThatIsStillThere() {
        ActivityController<Page> first = Robolectric.buildActivity(Page.class).setup();
        ActivityController<OtherPage> second = Robolectric.buildActivity(OtherPage.class).setup();
        assertSame(second.get(), ActivityRegistry.getInstance().getCurrentActivity());

        // Taking the first page through restart back to resume makes it current again, even though
        // it was started first.
        first.pause().stop().restart().start().resume();
        assertSame(first.get(), ActivityRegistry.getInstance().getCurrentActivity());

        // Destroying the current page hands the role back to the page that is still there.
        first.pause().stop().destroy();
        assertSame(second.get(), ActivityRegistry.getInstance().getCurrentActivity());
    }

    /**
     * The registry follows the activities of the first application that registers, as in a
     * process; Robolectric makes a new application for each test, so the test's one registers.
     */
    private static void trackThisApplication() throws Exception {
        Field app = ActivityRegistry.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(ActivityRegistry.getInstance(), null);
        ActivityRegistry.getInstance().register((BaseApplication) Application.getInstance());
    }

    /** What a bound progress bar shows. */
    public static class Download {
        public Integer progress = 150;
        public Integer max = 200;
    }

    @Test
    public void aBoundProgressBarTakesItsBoundMaxBeforeItsProgress() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        MProgressBar bar = new MProgressBar(page, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.binding_value, "{Binding progress}")
                .addAttribute(R.attr.binding_maxval, "{Binding max}").build(), android.R.attr.progressBarStyleHorizontal);
        bar.setDataContext(new Download());
        // ProgressBar's default max is 100, so applying progress 150 first would clamp it to 100.
        // Reading 150 back shows that the max of 200 was set before the progress.
        assertEquals(150, bar.getProgress());
        assertEquals(200, bar.getMax());
    }

    @Test
    public void exitingTheAppFinishesEveryOpenActivity() throws Exception {
        trackThisApplication();
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        // A plain Activity, not a BaseActivity, must also be finished, as the registry follows
        // every activity of the application.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<OtherPage> gone = Robolectric.buildActivity(OtherPage.class).setup();
        // A page destroyed before exit is no longer open, so exit must not mark it as finishing.
        gone.pause().stop().destroy();

        ((BaseApplication) Application.getInstance()).exit();
        assertTrue(page.isFinishing());
        assertTrue(plain.isFinishing());
        assertEquals(false, gone.get().isFinishing());
    }
}
