package com.baidu.drama.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.drama.Application;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What the tests of the start and the home screen share: reading the screen, and a fresh process. */
public final class Screens {

    private Screens() {
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Builds, creates, starts and resumes the activity; closeAll ends it. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller;
    }

    /**
     * Robolectric leaves a started activity's window hidden (GONE): shows it, as the system does,
     * so that what waits for a visible window (Fresco's pictures) runs.
     */
    public static <T extends Activity> T visible(T activity) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Ends the activities the test started, so that nothing of one test (pages on the event bus,
     * pending loads) acts in the next.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /** The text of the last toast shown, whether plain or with the app's toast layout. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : String.join("", texts(toast.getView()));
    }

    /** Starts the home screen with the intent's extras, as the app's own launches do. */
    public static ActivityController<HomeActivity> home(String... extras) {
        Intent intent = new Intent(Application.getInstance(), HomeActivity.class);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(HomeActivity.class, intent);
    }

    /** The first view of this type under root (root included, depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The first view of this type under root (root included, depth first) that matches, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<? super T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root (every ancestor visible) that matches, or null. */
    private static View findShown(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view under root whose text is exactly text, or null. */
    public static View findText(View root, String text) {
        return findShown(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The shown view with this id under root (every ancestor visible), or null. */
    public static View findShown(View root, int id) {
        return findShown(root, view -> view.getId() == id);
    }

    /** Taps the view, or its nearest ancestor that takes taps. */
    public static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /**
     * A fresh install, past the privacy prompt, started in a new process: the app's key-value
     * stores are emptied (KVStore keeps its engines for the whole run) but for the test server's
     * host and the privacy consent, then newProcess().
     */
    public static void freshInstall(com.baidu.drama.testing.FakeApiServer server) {
        try {
            Field engines = com.baidu.minivideo.kvstore.KVStore.class.getDeclaredField("ENGINES");
            engines.setAccessible(true);
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) engines.get(null);
            synchronized (map) {
                for (Object engine : map.values()) {
                    ((com.baidu.minivideo.kvstore.engine.MmkvEngine) engine).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.baidu.minivideo.kvstore.KVStore.getDefaultEngine(Application.getInstance()).putString("server_host", server.url());
        com.baidu.minivideo.kvstore.KVStore.getDefaultEngine(Application.getInstance()).putBoolean("key_user_privacy_protocol", true);
        com.baidu.sapi2.SapiAccountManager.getInstance().logout();
        newProcess();
    }

    /** Forgets the last counted tap: its time is of an earlier test's clock, which starts again in each test. */
    public static void forgetLastTap() {
        setStatic(com.baidu.drama.infrastructure.utils.DisplayUtils.class, "lastClickTime", 0L);
    }

    /**
     * A new process: the values the app keeps in static fields for the life of its process are
     * dropped (Robolectric keeps one class loader for all tests of a run).
     */
    public static void newProcess() {
        forgetLastTap();
        setStatic(TabConfig.class, "tabList", null);
        setStatic(TabConfig.class, "defaultTabId", null);
        setStatic(common.log.LogVisit.class, "sIsHotLaunch", false);
        com.baidu.drama.app.privacy.PrivacyHelper.Companion.getInstance().setDialogShowing(false);
        setStatic(com.baidu.drama.app.login.UserEntity.class, "loginStatus", unknownLoginStatus());
        com.baidu.drama.app.home.model.SlideDataManager.Companion.getInstance().clear();
        com.baidu.drama.app.splash.ad.HomePageAdManager.downloading = false;
        com.baidu.drama.app.splash.ad.HomePageAdManager.adList = null;
        com.baidu.drama.app.splash.ad.HomePageAdManager.currentAd = null;
        Object backToSource = com.baidu.drama.app.backtocome.BackToSourceManager.getInstance();
        set(backToSource, "mSource", null);
        set(backToSource, "shown", false);
        set(backToSource, "backToComeInfo", null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object unknownLoginStatus() {
        try {
            Class type = com.baidu.drama.app.login.UserEntity.class.getDeclaredField("loginStatus").getType();
            return Enum.valueOf(type, "UNKNOWN");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
