/*
 * Hosts the home screen: a sliding side drawer wraps a top bar, a tab indicator and a ViewPager of
 * feed pages. onCreate inflates the layout, registers on the EventBus and loads user info; that
 * result unlocks or locks the drawer. initListeners then builds the top bar, indicator, pager and
 * drawer, and selects the tab named by the intent's channel extra. Tab selection sets the page
 * name used for logging and the top bar theme, while tab scrolling slides the top bar up.
 * Lifecycle calls, drawer open and close, and back presses are forwarded to the page dispatcher.
 */
package com.baidu.drama.app.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.AppInBackManager;
import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.activities.ActivitiesManager;
import com.baidu.drama.app.detail.log.DetailPlayerLogHelper;
import com.baidu.drama.app.home.container.PageView;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.home.model.UserProfile;
import com.baidu.drama.app.home.tab.HomeTabController;
import com.baidu.drama.app.home.tab.PageLifecycleDispatcher;
import com.baidu.drama.app.home.tab.TabListener;
import com.baidu.drama.app.home.ui.SlidePanelMenuFrameLayout;
import com.baidu.drama.app.home.widget.LeftTopView;
import com.baidu.drama.app.launch.HomeLaunchManager;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.config.HistoryConfig;
import com.baidu.drama.app.popular.config.PopularRefreshConfig;
import com.baidu.drama.app.popular.feed.RefreshTimer;
import com.baidu.drama.app.popular.feedcache.ImpressionCache;
import com.baidu.drama.app.popular.tabcolor.TabColorManager;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.app.push.config.PushConfig;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.app.search.SearchActivity;
import com.baidu.drama.app.search.report.SearchReport;
import com.baidu.drama.config.update.UpdateUtils;
import com.baidu.drama.infrastructure.fragment.BaseFragmentActivity;
import com.baidu.drama.infrastructure.image.ImagePipelineInitializer;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.SystemUtils;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.infrastructure.widget.SlideSideMenuTransitionLayout;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.minivideo.player.foundation.PlayerManager;
import com.baidu.minivideo.player.foundation.preload.PreloadCacheManager;
import com.baidu.minivideo.player.foundation.preload.PreloadConfig;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.event.CommonEvent;
import common.log.LogParams;
import common.statusbar.StatusBarStyle;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@DeepLinkAlias(host = "home")
@Instrumented
public class HomeActivity extends BaseFragmentActivity implements PageInfoProvider, StatusBarStyle {

    @InjectView(R.id.root_view)
    private SlideSideMenuTransitionLayout slideLayout;
    /**
     * Set in setupSideMenu and null until then, so every use is guarded.
     */
    private SlidePanelMenuFrameLayout mainMenu;
    @InjectView(R.id.topbar_container)
    private RelativeLayout topBarLayout;
    /**
     * Full bar height in pixels, status bar included; set in setupTopBar and used to turn a scroll
     * offset into a translation.
     */
    private int topBarHeight;
    @InjectView(R.id.indicator)
    private MagicIndicator indicator;
    private HomeTabController tabManager;
    @InjectView(R.id.page_container)
    private ViewPager pageContainer;
    /**
     * Created in setupPager; onResume, onPause, onDestroy, the back key and the drawer listener
     * use it without a null check, so setupPager must run before any of them.
     */
    private PageLifecycleDispatcher pageAdapter;
    @InjectView(R.id.left_top_view)
    private LeftTopView leftTopView;
    @InjectView(R.id.history)
    private ImageView historyIcon;
    @InjectView(R.id.search)
    private ImageView searchIcon;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;
    /**
     * Mirrors the tint state so updateMenuState can skip redundant setTintEnabled calls.
     */
    private boolean menuShown;
    /**
     * Handed to HomeTabController in setupIndicator; reports tab scroll progress and when the tabs
     * are ready.
     */
    private TabListener tabListener = new TabListener() {
        @Override
        public void onTabScrolled(String currentTabId, float offset) {
            // Scroll reports from any tab other than the current one are dropped, so a background
            // page cannot move the bar.
            if (!TextUtils.equals(tabManager.getCurrentTabId(), currentTabId)) {
                return;
            }
            if (topBarLayout != null) {
                // The offset scales the bar height: offset 0.5 with a 180 px bar gives dy 90 and
                // moves the bar up 90 px, and offset 1 moves it up by its full height.
                int dy = (int) ((offset) * topBarHeight);
                topBarLayout.setTranslationY(-dy);
            }
        }

        @Override
        public void onTabsReady() {
            applyTopBarColor();
        }
    };

    /**
     * Public pass-through to the base class's tint view setter.
     */
    public void setApplyTintView(View applyTintView) {
        setApplyTintViewSelf(applyTintView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // The image pipeline is set up before the layout is inflated below.
        ImagePipelineInitializer.getInstance().initialize();
        updateReferrer();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_home);
        WindowUtils.setupWindow(getWindow());
        EventBus.getDefault().register(this);
        RefreshTimer.setRefreshIntervalMinutes(PopularRefreshConfig.getFeedAutoRefreshTime());
        PreloadConfig.getInstance().updatePreloadAllowed(mContext);
        // force is true, so setTintEnabled(false) runs once even though menuShown already starts
        // as false.
        updateMenuState(true, false);
        HomeLaunchManager.getInstance().onHomeCreate();
        // The first user info load uses the application context; success unlocks the drawer and
        // refreshes the menu and corner view, while failure keeps it locked.
        SlideDataManager.Companion.getInstance().loadUserInfo(Application.getInstance(), new SlideDataManager.Callback2() {
            @Override
            public void onSuccess() {
                refreshDrawerLock(true);
            }

            @Override
            public void onError() {
                refreshDrawerLock(false);
            }
        });
        // The update check runs 5000 ms after creation, and only when no privacy consent is
        // pending; it is posted on slideLayout, so that view must exist.
        if (slideLayout != null && !PrivacyHelper.Companion.getInstance().needsPrivacyConsent()) {
            slideLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateUtils.checkUpdate(HomeActivity.this, false, true, true, null);
                }
            }, 5000);
        }
        // 初始化推送
        PushConfig.getInstance().init(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    /**
     * Success unlocks the drawer and reloads the menu and corner view; failure locks the drawer so
     * it cannot be swiped open.
     */
    private void refreshDrawerLock(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            slideLayout.setLocked(false);
            if (mainMenu != null) {
                mainMenu.reloadOptions();
            }
            if (leftTopView != null) {
                leftTopView.refresh();
            }
        } else {
            slideLayout.setLocked(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because applyChannelTab reads the channel through getIntent;
        // without it the previous intent's channel would be used.
        setIntent(intent);
        readIntentParams(intent);
        applyChannelTab();
    }

    private void setMenuShown(boolean shown) {
        updateMenuState(false, shown);
    }

    /**
     * With force false, an unchanged value returns early; for example, (false, false) while
     * menuShown is false leaves the tint untouched.
     */
    private void updateMenuState(boolean force, boolean shown) {
        if (!force && menuShown == shown) {
            return;
        }
        menuShown = shown;
        setTintEnabled(menuShown);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        SystemUtils.addShortcutOnUpgrade(this);
        // Referrer fields are read before the tabs are built, so the first tab selection log
        // already sees them.
        readIntentParams(getIntent());
        AppInBackManager.getInstance().onActivityAttached(mContext);
        HomeLaunchManager.getInstance().onHomeInit(mContext);
        // Order matters: setupIndicator needs pageContainer, setupPager runs after the tab
        // controller exists, and applyChannelTab needs tabManager.
        setupTopBar();
        setupIndicator();
        setupPager();
        setupSideMenu();
        setupLeftTopAndSearch();
        applyChannelTab();
        reportOpenStatus();
    }

    /**
     * Maps the channel extra to a tab id: "hotfeed" to hot, "update" to timeline and "rmmend" to
     * recommend. An empty or unknown channel keeps TabConfig's default id, which is "hot" when
     * none is stored.
     */
    private void applyChannelTab() {
        String channel = getIntent().getStringExtra("channel");
        String tabId = TabConfig.getDefaultTabId();
        if (!TextUtils.isEmpty(channel)) {
            switch (channel) {
                case "hotfeed":
                    tabId = "hot";
                    break;
                case "update":
                    tabId = "timeline";
                    break;
                case "rmmend":
                    tabId = "recommend";
                    break;
                default:
                    break;
            }
        }
        tabManager.selectTab(tabId);
        // Runs on every call, so at init and again for each new intent.
        ActivitiesManager.Companion.getInstance().openUnsupportedPage(this);
    }

    private void reportOpenStatus() {
        // Sends push permission as "1" when app notifications are enabled and "0" otherwise.
        LogEventBuilder.create(this)
                .asNotice()
                .withValue("open_status")
                .withExtra(LogParams.create()
                        .withPushStatus(String.valueOf(NotificationManagerCompat.from(this).areNotificationsEnabled() ? 1 : 0))
                )
                .send("1283");
    }

    private void setupTopBar() {
        // Height is the bar dimension plus the status bar, and the top padding equals the status
        // bar height so content sits below it. For example, a 120 px dimension and a 60 px status
        // bar give a 180 px bar with 60 px of top padding.
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.home_topbar_height) + DisplayUtils.getStatusBarHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topBarLayout.getLayoutParams();
        layoutParams.height = topBarHeight;
        topBarLayout.setLayoutParams(layoutParams);
        topBarLayout.setPadding(
                DisplayUtils.dip2px(mContext, 12),
                DisplayUtils.getStatusBarHeight(),
                DisplayUtils.dip2px(mContext, 12),
                0);
    }

    private void setupLeftTopAndSearch() {
        // Re-reads the view by id, replacing the injected reference.
        leftTopView = (LeftTopView) findViewById(R.id.left_top_view);
        leftTopView.setLeftTopOnClickListener(new LeftTopView.LeftTopClickListener() {
            @Override
            public void onLoginClick() {
                LogEventBuilder.create(HomeActivity.this).asClick().withValue("sign_in").send("1207");
                LoginFlow.startLogin(mContext, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post(new CommonEvent().setType(10009));
                        // Only a hidden icon is rechecked after login, so an icon already shown is
                        // not logged again.
                        if (historyIcon.getVisibility() == View.GONE) {
                            updateHistoryIcon();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onMoreClick() {
                LogParams logParams = LogParams.create().withItemType("click");
                LogEventBuilder.create(HomeActivity.this).asDisplay().withValue("drawer_menu")
                        .withExtra(logParams).send("1207");
                toggleDrawer();
            }
        });

        updateHistoryIcon();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                Intent intent = new Intent();
                intent.setClass(mContext, SearchActivity.class);
                startActivity(intent);
                SearchReport.reportEntrance(((PageInfoProvider) mContext));
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    /**
     * The icon shows only when the user is logged in and the history switch equals 1; each such
     * call logs a display and rebinds the click. Otherwise the icon is hidden and its click
     * listener cleared.
     */
    private void updateHistoryIcon() {
        if (SapiAuth.isLogin() && HistoryConfig.getSwitch() == 1) {
            historyIcon.setVisibility(View.VISIBLE);
            LogEventBuilder.create((PageInfoProvider) mContext).asDisplay().withValue("history_icon").send("1207");
            historyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    Bundle extras = new Bundle();
                    // The history scheme is launched with an empty extras bundle.
                    SchemeLauncher.launchSchemeWithExtras(mContext, HistoryConfig.getScheme(), extras);
                    LogEventBuilder.create((PageInfoProvider) mContext).asClick().withValue("history_icon").send("1207");
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        } else {
            historyIcon.setVisibility(View.GONE);
            historyIcon.setOnClickListener(null);
        }
    }

    /**
     * The drawer opens only when the user is logged in and SlideDataManager holds cached user
     * info; otherwise the more button does nothing.
     */
    private void toggleDrawer() {
        if (canOpenDrawer()) {
            slideLayout.toggle();
        }
    }

    private boolean canOpenDrawer() {
        if (!UserEntity.get().isLoginWithOutRefreshLoginInfo()) {
            return false;
        }
        return SlideDataManager.Companion.getInstance().getUserInfo() != null;
    }

    private void setupPager() {
        // The ViewPager keeps two pages on each side of the current one alive.
        pageContainer.setOffscreenPageLimit(2);
        pageAdapter = new PageLifecycleDispatcher(pageContainer);
    }

    private void setupIndicator() {
        indicator = (MagicIndicator) findViewById(R.id.indicator);
        tabManager = new HomeTabController(pageContainer, indicator, tabListener);
        tabManager.setTabSelectedListener(new HomeTabController.OnTabSelectedListener() {
            @Override
            public void onTabSelected(String id, PageView view) {
                // Sets the page field that getPage returns before the click log below; "timeline"
                // is logged as "update", and an unknown id keeps the previous page value.
                switch (id) {
                    case "hot":
                        page = "hot";
                        break;
                    case "recommend":
                        page = "recommend";
                        break;
                    case "timeline":
                        page = "update";
                        break;
                    default:
                        break;
                }
                LogEventBuilder.create(HomeActivity.this).asClick().withValue("page").send("1207");
                if ("hot".equals(id)) {
                    DetailPlayerLogHelper.Companion.getInstance().startFlow();
                }
                applyTabTheme(id);
            }
        });
    }

    /**
     * All three known tabs clear the menu tint and use white icons. hot recolors the bar from
     * TabColorManager; timeline gets a solid background and recommend none, and both reset the
     * translation so a bar hidden by scrolling reappears. Unknown ids change nothing.
     */
    private void applyTabTheme(String id) {
        switch (id) {
            case "hot":
                applyTopBarColor();
                setMenuShown(false);
                historyIcon.setBackgroundResource(R.drawable.history_white);
                searchIcon.setBackgroundResource(R.drawable.search_white);
                break;
            case "timeline":
            case "recommend":
                if (topBarLayout != null) {
                    if ("timeline".equals(id)) {
                        topBarLayout.setBackgroundResource(R.color.app_common_bg_normal);
                    } else {
                        // Resource 0 removes the background.
                        topBarLayout.setBackgroundResource(0);
                    }
                    topBarLayout.setTranslationY(0);
                }
                if (leftTopView != null) {
                    leftTopView.applyTheme(true);
                }
                setMenuShown(false);
                historyIcon.setBackgroundResource(R.drawable.history_white);
                searchIcon.setBackgroundResource(R.drawable.search_white);
                break;
            default:
                break;
        }
    }

    /**
     * An empty color string, or one Color.parseColor rejects (for example "#12"), falls back to
     * the manager's background resource.
     */
    private void applyTopBarColor() {
        if (topBarLayout != null) {
            if (!TextUtils.isEmpty(TabColorManager.instance.getCurrentTabColor())) {
                try {
                    topBarLayout.setBackgroundColor(Color.parseColor(TabColorManager.instance
                            .getCurrentTabColor()));
                } catch (Exception e) {
                    topBarLayout.setBackgroundResource(TabColorManager.instance.getBackgroundColorRes());
                }
            } else {
                topBarLayout.setBackgroundResource(TabColorManager.instance.getBackgroundColorRes());
            }
        }
        if (leftTopView != null) {
            leftTopView.applyTheme(true);
        }
    }

    private void setupSideMenu() {
        slideLayout = (SlideSideMenuTransitionLayout) findViewById(R.id.root_view);
        slideLayout.setContentPeekDistancePercent(0.272f);
        // The drawer stays locked until a user info load succeeds in refreshDrawerLock.
        slideLayout.setLocked(true);
        mainMenu = (SlidePanelMenuFrameLayout) findViewById(R.id.main_menu);
        final View containerMask = slideLayout.findViewById(R.id.container_mask);
        slideLayout.setSideMenuStateListener(new SlideSideMenuTransitionLayout.SideMenuStateListener() {
            @Override
            public void onOpenStarted() {
                containerMask.setBackgroundResource(R.color.black_50);
                // Every page is paused while the drawer opens and resumed when it closes, matching
                // the check in onResume.
                for (PageView view : pageAdapter.getPageViewList()) {
                    view.onPause();
                }
                LogParams logParams = LogParams.create().withItemType("slide");
                LogEventBuilder.create(HomeActivity.this).asDisplay().withValue("drawer_menu")
                        .withExtra(logParams).send("1207");
            }

            @Override
            public void onCloseStarted() {
                containerMask.setBackgroundResource(R.color.transparent);
                setMenuShown(false);
                for (PageView view : pageAdapter.getPageViewList()) {
                    view.onResume();
                }
            }

            @Override
            public void onDragStarted() {
                // Dragging the drawer clears the menu tint if it is on.
                if (menuShown) {
                    setMenuShown(false);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // For a back key-down, an open drawer is closed first; otherwise the pages may consume the
        // event, and failing that a double press exits. For example, a press at 10000 ms shows the
        // toast, a press at 11500 ms finishes, and a press at 12500 ms would instead show the
        // toast again. Every back key-down returns true, so the base class never sees it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (slideLayout.isOpened()) {
                slideLayout.close();
            } else if (!pageAdapter.dispatchKeyEvent(event)) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToast(R.string.confirmexitapp);
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        // Players are released and the EventBus registration from onCreate is undone before the
        // page and cache teardown; super.onDestroy runs last.
        PlayerManager.getInstance().removeAllPlayers();
        AppInBackManager.getInstance().onHomeActivityDestroy(this);
        EventBus.getDefault().unregister(this);
        Application.getInstance().setNoWifiHintShown(false);
        ClipboardSchemeManager.getInstance().clearPending();
        ActivitiesManager.Companion.getInstance().close();
        pageAdapter.onActivityDestroy();
        ImpressionCache.getInstance().destroy();
        if (mainMenu != null) {
            mainMenu.onDestroy();
        }
        PreloadCacheManager.getInstance().clearCacheAsync(Application.getInstance());
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    /**
     * Every setContentView call, including the one in onCreate, initializes the login SDK with the
     * application context before inflation.
     */
    @Override
    public void setContentView(int layoutResID) {
        //初始化sdk
        SapiAuth.initSilentShare(getApplicationContext());
        SapiAuth.initSapi(getApplicationContext());
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        AppInBackManager.getInstance().onActivityAttached(mContext);
        ClipboardSchemeManager.getInstance().handlePending(this);
        // When consent is still needed, the privacy prompt is posted 500 ms after resume on the
        // main handler.
        if (PrivacyHelper.Companion.getInstance().needsPrivacyConsent()) {
            Application.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PrivacyHelper.Companion.getInstance().showIfNeeded(HomeActivity.this);
                }
            }, 500);
        }
        // Pages resume only when the drawer is closed, because an open drawer keeps them paused.
        if (!slideLayout.isOpened()) {
            pageAdapter.resumePages();
        }
        // resume时，需主动更新下用户登录信息
        refreshDrawerData(false);
        if (mainMenu != null) {
            mainMenu.onResume();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        // Referrer fields are cleared on pause so values from a launch intent are not reported
        // after the user leaves the screen.
        pageAdapter.pausePages();
        prePage = "";
        preSubpage = "";
        source = "";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Subscribe
    public void onEventMainThread(CommonEvent event) {
        // Type 10005 closes and locks the drawer, refreshes the corner view and history icon, and
        // clears the cached user info; 10006 and 10007 both force a reload.
        if (event.type == 10005) {
            slideLayout.close();
            slideLayout.setLocked(true);
            leftTopView.refresh();
            updateHistoryIcon();
            SlideDataManager.Companion.getInstance().clear();
        } else if (event.type == 10007) {
            refreshDrawerData(true);
        } else if (event.type == 10006) {
            refreshDrawerData(true);
        }
    }

    /**
     * Reloads when forced, or when a cached profile exists but its uk is empty. A null cached
     * profile with force false triggers no load; the corner view is refreshed in every case.
     */
    private void refreshDrawerData(boolean force) {
        leftTopView.refresh();
        UserProfile userInfo = SlideDataManager.Companion.getInstance().getUserInfo();
        if ((userInfo != null && TextUtils.isEmpty(userInfo.getUk())) || force) {
            SlideDataManager.Companion.getInstance().loadUserInfo(mContext, new SlideDataManager.Callback2() {
                @Override
                public void onSuccess() {
                    refreshDrawerLock(true);
                }

                @Override
                public void onError() {
                    refreshDrawerLock(false);
                }
            });
        }
    }

    /**
     * Missing tab, tag or source extras become "", so the getters never return null after a read;
     * a null intent leaves the previous values.
     */
    private void readIntentParams(Intent intent) {
        if (intent != null) {
            prePage = intent.getStringExtra("tab");
            preSubpage = intent.getStringExtra("tag");
            source = intent.getStringExtra("source");
            prePage = TextUtils.isEmpty(prePage) ? "" : prePage;
            preSubpage = TextUtils.isEmpty(preSubpage) ? "" : preSubpage;
            source = TextUtils.isEmpty(source) ? "" : source;
        }
    }

    @Override
    public String getPage() {
        return page;
    }

    @Override
    public String getSubpage() {
        return subpage;
    }

    @Override
    public String getPrepage() {
        return prePage;
    }

    @Override
    public String getPresubpage() {
        return preSubpage;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    protected boolean isLayerTypeSkipped() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
