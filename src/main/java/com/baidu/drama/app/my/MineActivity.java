/*
 * Shows a user's profile page: a collapsing header holding a user-info fragment over a background
 * image, and a tab strip bound to a view pager of profile feeds. onResume calls loadData, which
 * builds one RefreshTask through ProfileFeedFactory and starts an initial load. The task answers
 * through onData, which parses the profile, fills the header and parses the tab list, and then
 * through onResult, which pushes the tabs into the pager adapter or shows the error view. The app
 * bar offset listener switches the title bar between a transparent look and a solid look. EventBus
 * events, registered in onCreate and unregistered in onDestroy, trigger reloads and follow-button
 * updates.
 */
package com.baidu.drama.app.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.FollowInfo;
import com.baidu.drama.app.feed.framework.FeedLayoutConfig;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.follow.ui.FollowView;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.adapter.ProfilePagerAdapter;
import com.baidu.drama.app.my.entity.MyPageInfo;
import com.baidu.drama.app.my.entity.UserProfile;
import com.baidu.drama.app.my.model.MyState;
import com.baidu.drama.app.my.info.ProfileFeedFactory;
import com.baidu.drama.app.my.profile.UserInfoFragment;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener;
import com.baidu.drama.infrastructure.widget.tab.fanle.TabPageProvider;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import common.statusbar.StatusBarStyle;
import common.log.LogParams;
import common.ui.widget.ErrorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页.
 *
 */

@DeepLinkAlias(host = "author", path = "/my")
@Instrumented
public class MineActivity extends BaseSwipeActivity implements View.OnClickListener,
        RefreshTask.Callback2, StatusBarStyle {
    /**
     * Each view field below carries, in its InjectView annotation, the layout id it is bound to.
     */
    @InjectView(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @InjectView(R.id.iv_bg)
    private SimpleDraweeView backgroundImage;
    @InjectView(R.id.indicator)
    private FanleTabView tabView;
    @InjectView(R.id.my_video_veiwpager)
    private ViewPager viewPager;
    @InjectView(R.id.user_info_cell_container)
    private FrameLayout userInfoCellContainer;
    @InjectView(R.id.error_view)
    private ErrorView errorView;
    @InjectView(R.id.user_profile_layout)
    private CoordinatorLayout profileLayout;
    @InjectView(R.id.collapsing_toolbar)
    private CollapsingToolbarLayout collapsingToolbar;
    @InjectView(R.id.tool_bar)
    private Toolbar toolbar;
    @InjectView(R.id.iv_back)
    private ImageView backButton;
    @InjectView(R.id.tv_title)
    private TextView titleView;
    @InjectView(R.id.tv_title_right)
    private FollowView followView;
    /**
     * Set in onInitData and handed to ProfilePagerAdapter in onSetupComplete.
     */
    private FragmentManager fragmentManager;
    private ProfilePagerAdapter pagerAdapter;
    /**
     * Starts true. loadData resets it from the uk comparison, and initData then overwrites it with
     * the profile's own isMine flag. It drives the adapter's mode and whether the follow button
     * may appear.
     */
    protected boolean isSelf = true;
    /** 最近一次切换是否由滑动页面引起 */
    private boolean scrollFromPager = true;
    /**
     * Caches the current title look so that setTitleTransparent touches views only when the look
     * actually changes.
     */
    private boolean titleTransparent;
    /**
     * Index of the page last selected in the pager, written by the page-change listener.
     */
    private int currentPage;
    /**
     * Parsed in onData from the same response as mineData. It stays null until a response arrives,
     * and while null, updateView shows the error view.
     */
    private MyPageInfo tabList;
    /**
     * Null before the first response, or when parsing throws. onError shows the error view only
     * while this is null, so a failure after a successful load keeps the old content.
     */
    private UserProfile mineData;
    private TabInfo selectedTab;
    /**
     * Created once, lazily, by loadData and reused for every later reload.
     */
    protected RefreshTask dataLoader;
    /**
     * Taken from the "uk" extra. When that extra is absent it stays null, and loadData then
     * compares null with the signed-in user's uk.
     */
    private String userKey;
    private UserInfoFragment userInfoFragment;
    /**
     * Tab id from the "channel" extra to preselect. selectChannelTab empties it after one
     * successful selection, so later updates do not force that tab again.
     */
    private String mChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getWindow());
        useSessionLog = false;
        if (getIntent() != null) {
            // The extra is read only when present, so userKey otherwise keeps its null default.
            if (getIntent().hasExtra("uk")) {
                userKey = getIntent().getStringExtra("uk");
            }
            prePage = getIntent().getStringExtra("prepage");
            preSubPage = getIntent().getStringExtra("presubpage");
        }
        setContentView(R.layout.activity_mine);
        // Registration is needed for onEventBusArrive and onEvent, and it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        // 仅允许从边缘滑动退出
        swipeLayout.setSwipeAnyWhere(false);
        // The header starts expanded, so the title starts transparent. With this set, the first
        // offset callback at offset zero changes nothing.
        titleTransparent = true;
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        // loadData runs on every resume, so coming back to this page re-requests the profile as a
        // fresh initial load.
        super.onResume();
        // 请求数据
        loadData();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // The error view stays hidden until a load fails or updateView finds no tabs.
        errorView.setVisibility(View.GONE);
        // 设置错误页在屏幕中间偏上位置
        setErrorViewToTop(DisplayUtils.getScreenHeight(this) / 4);
        // initData and onClick call this fragment without a null check, so it has to exist before
        // any profile data arrives.
        userInfoFragment = new UserInfoFragment();
        fragmentManager = getSupportFragmentManager();
        // replace leaves exactly this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_info_cell_container,
                userInfoFragment).commit();
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is expanded and grows negative as it collapses.
                // Translating the background by the same amount makes it scroll with the bar; for
                // example, an offset of -120 moves it up 120 px.
                backgroundImage.setTranslationY(verticalOffset);
                // At full collapse, the offset's magnitude equals the bar height minus the toolbar
                // height. For example, 600 - 150 = 450, so the solid title appears only at an
                // offset of exactly -450.
                final int height = MineActivity.this.appBarLayout.getHeight()
                        - toolbar.getHeight();
                if (Math.abs(verticalOffset) == height) {
                    setTitleTransparent(false);
                } else {
                    setTitleTransparent(true);
                }
            }
        });

        // Retry reloads and swaps the content back in at once. If the load fails again while
        // mineData is null, onError shows the error view again, and updateView does the same when
        // tabList is null.
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View view) {
                loadData();
                // 恢复加载状态
                errorView.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
            }
        });
        // Both clicks are dispatched by view id in onClick.
        backButton.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    /*
     * 设置错误页到屏幕顶端 topMarginPixel 屏幕顶边到错误页顶边的间距
     */
    public void setErrorViewToTop(int topMarginPixel) {
        // The cast requires the error view's parent to be a FrameLayout; any other layout params
        // would throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)errorView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = topMarginPixel;
    }

    private void setTitleTransparent(boolean transparent) {
        if (transparent == titleTransparent) {
            return;
        }
        // Expanded look: the info cell is visible, the title is hidden, and another user's follow
        // button is hidden.
        if (transparent) {
            collapsingToolbar.setBackgroundResource(R.color.transparent);
            backButton.setImageResource(R.drawable.topbar_back_black_press);
            titleView.setVisibility(View.INVISIBLE);
            userInfoCellContainer.setVisibility(View.VISIBLE);
            if (!isSelf) {
                followView.setVisibility(View.GONE);
            }
        } else {
            // Collapsed look: solid background, white back icon, and a visible title. For another
            // user, the follow button is shown and redrawn from the profile's follow info.
            collapsingToolbar.setBackgroundResource(R.color.app_common_bg_normal);
            backButton.setImageResource(R.drawable.topbar_back_white_press);
            titleView.setVisibility(View.VISIBLE);
            userInfoCellContainer.setVisibility(View.INVISIBLE);
            if (!isSelf) {
                followView.setVisibility(View.VISIBLE);
                if (mineData != null && mineData.getFollowInfo() != null) {
                    followView.applyFollowState(mineData.getFollowInfo());
                }
            }
        }
        titleTransparent = transparent;
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        // appBarCollapser lets the pages collapse the app bar through onRefresh.
        pagerAdapter = new ProfilePagerAdapter(fragmentManager, appBarCollapser);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 滑动导致的tab切换
                scrollFromPager = true;
                currentPage = position;
            }
        });
        // The tab view reads its count and titles from pagerAdapter, so its tabs track the adapter
        // whenever both are notified.
        tabView.bind(new TabPageProvider() {

                         @Override
                         public int getPageCount() {
                             return pagerAdapter.getCount();
                         }

                         @Override
                         public CharSequence getPageTitle(int i) {
                             return pagerAdapter.getPageTitle(i);
                         }
                     }, new TabClickListener() {
                         @Override
                         public void onTabClick(int position) {
                             // setCurrentItem fires onPageSelected, which sets scrollFromPager to
                             // true. Clearing it afterwards marks this switch as a tab click, so
                             // this order matters.
                             viewPager.setCurrentItem(position);
                             scrollFromPager = false;
                             if (tabList != null && tabList.getTabs() != null
                                     && tabList.getTabs().size() >= position
                                     && tabList.getTabs().get(position) != null) {
                                 // Only tab clicks update selectedTab and log a subpage event;
                                 // swipes do neither.
                                 selectedTab = tabList.getTabs().get(position);
                                 trackSubpage(selectedTab.getTabId());
                             }
                         }
                     }
        );
        tabView.setFadingEdge(DisplayUtils.dip2px(mContext, 15.0F));
        // Links the tab view to the pager's scroll and selection, so swiping moves the indicator.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabView, viewPager);

        // Listeners are attached here, after the adapter and the tab strip are bound.
        onInitViews();
        // 埋点
        if (!TextUtils.isEmpty(userKey) && userKey.equals(UserEntity.get().uk)) {
            pageName = "my";
        } else {
            pageName = "my_other";
        }
        // If tabList is still null at this point, selectChannelTab does nothing, and updateView
        // retries once the tabs arrive.
        mChannelId = getIntent().getStringExtra("channel");
        selectChannelTab();
    }

    /**
     * 选中频道Tab
     */
    private void selectChannelTab() {
        if (!TextUtils.isEmpty(mChannelId) && tabList != null) {
            // index counts positions and btn records a match. For tabs [a, b, c] and channel "b",
            // the loop stops at index 1 and tab 1 is selected. With no match, index ends at 2 but
            // btn stays false, so nothing is selected.
            boolean btn = false;
            int index = -1;
            for (TabInfo tab : tabList.getTabs()) {
                index++;
                if (tab.getTabId().equals(mChannelId)) {
                    btn = true;
                    break;
                }
            }
            if (index != -1 && btn) {
                tabView.selectTab(index);
                // Emptied so that the channel is applied only once.
                mChannelId = "";
            }
        }
    }

    private void trackSubpage(String tabId) {
        // Only the two tab ids listed below log a click, each as event "1207" with its own subpage
        // value. Any other tab id logs nothing.
        switch (tabId) {
            case "watchlist":
                // 历史采集
                LogEventBuilder.create((PageInfoProvider)mContext)
                        .asClick()
                        .withValue("subpage")
                        .withExtra(LogParams.create().withSubpage("history"))
                        .send("1207");
                break;
            case "dynamiclist":
                // 动态采集
                LogEventBuilder.create((PageInfoProvider)mContext)
                        .asClick()
                        .withValue("subpage")
                        .withExtra(LogParams.create().withSubpage("dynamic"))
                        .send("1207");
                break;
            default:
                break;
        }
    }

    /**
     * 更新视图
     *
     * @param refreshType 刷新类型
     */
    private void updateView(int refreshType) {
        // Both the tabs and the adapter are needed; if either is missing, the error view is shown
        // instead of the profile.
        if (tabList == null || pagerAdapter == null) {
            errorView.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.INVISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            // The adapter receives its data, mode and logger before being notified. The tab view
            // is notified after it, so its titles are read from the updated adapter.
            pagerAdapter.setTabData(tabList);
            pagerAdapter.setMine(isSelf);
            pagerAdapter.setPageLogger(this);
            pagerAdapter.notifyDataSetChanged();
            if (tabView != null) {
                tabView.notifyDataSetChanged();
            }
        }
        // The back icon is set again to match the current title look, because setTitleTransparent
        // skips calls that would not change the look.
        if (titleTransparent) {
            backButton.setImageResource(R.drawable.topbar_back_black_press);
        } else {
            backButton.setImageResource(R.drawable.topbar_back_white_press);
        }
        // Retries the channel preselection now that the tabs may exist.
        selectChannelTab();
    }

    /**
     * synchronized because resume, retry and event handlers all reach the lazily created loader.
     */
    private synchronized void loadData() {
        if (dataLoader == null) {
            // isSelf is computed only when the loader is first built, and it picks the feed
            // variant the factory returns.
            isSelf = TextUtils.equals(userKey, UserEntity.get().uk);
            dataLoader = ProfileFeedFactory.createProfileFeed(userKey, isSelf);
            dataLoader.setCallback(this);
        }
        // The state is reset before each start, so every call performs a full initial load rather
        // than a load-more.
        dataLoader.setState(RefreshState.INIT_LOAD_NEWS);
        dataLoader.startInitialLoad();
    }


    @Override
    public void onResult(int refreshType, boolean hasMore, JSONObject responseJson) {
        // Only an initial load (0) and a refresh (1) redraw the page; a load more leaves the
        // current views as they are.
        switch (refreshType) {
            case 0:
                updateView(refreshType);
                break;
            case 1:
                updateView(refreshType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onData(int templateId, JSONObject response) throws JSONException {
        if (response != null) {
            mineData = parseMineData(response);
            initData();
            tabList = MyPageInfo.parse(response);
        }
    }

    /**
     * Layout configs, code errors, messages and empty results change nothing on this page.
     */
    @Override
    public void onEntity(FeedLayoutConfig data) {
    }

    @Override
    public void onCodeError(int refreshType, String errmsg, int resultCode) {
    }

    @Override
    public void onMessage(int refreshType, String errmsg) {
    }

    @Override
    public void onError(int refreshType, String errmsg) {
        // The error view appears only if no profile has loaded yet. Otherwise the earlier content
        // stays on screen.
        if (mineData == null) {
            errorView.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onEmpty(int refreshType) {
    }

    private void initData() {
        if (mineData == null) {
            return;
        }
        titleView.setText(mineData.getNick());
        userInfoFragment.bindUserInfo(mineData);
        // The profile's own flag overrides the uk comparison made in loadData.
        isSelf = mineData.isMine();
        if (isSelf) {
            pageName = "my";
        } else {
            pageName = "my_other";
        }
        // bg_mine serves as both the placeholder and the failure image.
        loadBackground(mineData.getBackground(), backgroundImage, R.drawable.bg_mine, R
                .drawable.bg_mine);
        if (isSelf) {
            followView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载背景.
     *
     * @param url              url
     * @param imageView        要加载背景的 imageView
     * @param placeholderResId 占位图
     * @param failureResId     失败图
     */
    public void loadBackground(String url, final SimpleDraweeView imageView, int placeholderResId,
            int failureResId) {
        // The image is resized using the display width and 230, and it fades in over 300 ms.
        DraweeImageLoader.with(this.getApplicationContext())
                .load(url)
                .resizeDip(this.getWindowManager().getDefaultDisplay().getWidth(), 230)
                .setPlaceholderRes(placeholderResId)
                .setFadeDuration(300)
                .setFailureRes(failureResId)
                .into(imageView);
    }

    /**
     * Returns null on a JSONException, which initData treats as nothing to show.
     */
    private UserProfile parseMineData(JSONObject data) {
        UserProfile profile = new UserProfile();
        try {
            profile.parseProfile(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return profile;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(MyState state) {
        if (state.checked) {
            // 重新请求数据
            loadData();
            EventBus.getDefault().post(new DetailParam(7, "subscribe",
                    true));
        }
    }

    /**
     * Built when the activity is constructed, so it already exists when onSetupComplete hands it
     * to the adapter. It collapses the bar without animation.
     */
    private PopularCallback appBarCollapser = new PopularCallback() {
        @Override
        public void onRefresh() {
            if (appBarLayout != null) {
                appBarLayout.setExpanded(false, false);
            }
        }
    };

    /**
     * A type-1 event is handled only for another user's page whose follow button is currently
     * shown and whose profile has loaded. Otherwise the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailParam detailParam) {
        //判断关注更新
        if (detailParam.type == 1 && !TextUtils.isEmpty(
                detailParam.id) && !isSelf && followView.getVisibility() == View.VISIBLE && mineData
                != null) {

            FollowInfo info = mineData.getFollowInfo();
            // The state is updated and the button redrawn only when the event's id matches the user this page shows.
            if (detailParam.id.equals(mineData.getUserKey()) && info != null) {
                // Stores the event's enabled flag in the profile's follow info before the button
                // is redrawn from it.
                info.setFans(detailParam.enabled);
                followView.applyFollowState(mineData.getFollowInfo());
            }

        }
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title_right:
                // The fragment performs the follow, and the button is then redrawn from the
                // profile's follow info.
                userInfoFragment.follow();
                followView.applyFollowState(mineData.getFollowInfo());
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    /**
     * Passes the view through to the inherited setApplyTintViewSelf.
     */
    public void setApplyTintView(View view) {
        setApplyTintViewSelf(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The trace calls wrap the superclass call, as in the other lifecycle methods.
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
