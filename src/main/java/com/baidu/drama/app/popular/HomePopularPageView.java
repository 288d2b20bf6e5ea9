/*
 * Wraps the inflated popular-feed page in a FrameLayout and passes the host's lifecycle and tab
 * visibility on to it. Visibility changes update a static flag, push user visibility to the inner
 * page and, when the page is shown, call autoRefresh. autoRefresh reloads only if RefreshTimer
 * reports the page's tag as expired. onResume and onPause forward only while that flag is true, so
 * a hidden page neither resumes nor refreshes. The logging getters supply the page name and leave
 * the other fields empty.
 */
package com.baidu.drama.app.popular;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.home.container.PageView;
import com.baidu.drama.app.home.tab.TabListener;
import com.baidu.drama.app.popular.feed.RefreshTimer;
import com.baidu.drama.app.popular.ui.PopularPageView;
import com.baidu.mv.drama.R;

public class HomePopularPageView extends FrameLayout implements PageInfoProvider, PageView {
    /**
     * Static, so every instance shares one flag, and setVisible writes it through this.
     */
    public static boolean visible = false;
    private PopularPageView pageView;
    private TabListener tabListener;

    public HomePopularPageView(Context context) {
        this(context, null);
    }

    public HomePopularPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePopularPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true places the layout under this view, which lets
        // findViewById on the next line locate hot_page.
        LayoutInflater.from(context).inflate(R.layout.view_home_popular_page, this, true);
        pageView = findViewById(R.id.hot_page);
        // The inner page's initView runs only when the context is an AppCompatActivity; with any
        // other context it is skipped.
        if (context instanceof AppCompatActivity) {
            pageView.initView((AppCompatActivity) context);
        }
        pageView.setLogProvider(this);
    }

    public HomePopularPageView setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
        if (pageView != null) {
            pageView.setPopularTabListener(this.tabListener);
        }
        return this;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE maps to true, while INVISIBLE and GONE both map to false.
        setVisible((visibility == View.VISIBLE) ? true : false);
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (pageView != null) {
            pageView.setUserVisible(this.visible);
            // Becoming visible only asks for a refresh; autoRefresh still waits for the refresh
            // timer to expire.
            if (this.visible) {
                autoRefresh();
            }
        }
    }

    /**
     * 选中时点击tab刷新
     */
    @Override
    public void onVisible() {
        // Runs when the already selected tab is tapped again, and refreshes with CLICK_TOP_BAR
        // whatever the timer says.
        if (pageView != null) {
            pageView.finishRefresh(RefreshState.CLICK_TOP_BAR);
        }
    }

    @Override
    public void onResume() {
        if (visible) {
            if (pageView != null) {
                pageView.onResume();
                autoRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        if (visible) {
            if (pageView != null) {
                pageView.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (pageView != null) {
            pageView.onDestroy();
        }
    }

    public void autoRefresh() {
        // The page name also serves as the RefreshTimer key, so changing getPage changes which
        // timer is checked.
        String tag = getPage();
        if (RefreshTimer.isRefreshExpired(tag)) {
            if (pageView != null) {
                pageView.finishRefresh(RefreshState.AUTO_REFRESH);
            }
        }
    }

    @Override
    public boolean dispatchKey(KeyEvent event) {
        // Returns false, so this view never consumes key events.
        return false;
    }

    @Override
    public String getPage() {
        return "hot";
    }

    @Override
    public String getPrepage() {
        return "";
    }

    @Override
    public String getPresubpage() {
        return "";
    }

    @Override
    public String getSubpage() {
        return "";
    }

    @Override
    public String getSource() {
        return "";
    }
}
