/*
 * Fills two caller-supplied lists: the activity classes and the scheme handler classes used for
 * routing. The method only appends. It never reads, clears, sorts or deduplicates the lists, so
 * calling it twice puts every class in twice. Entries go in the order written, and a new screen or
 * handler is registered by adding its class here.
 */
package com.baidu.drama.registry;

import android.app.Activity;

import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.developer.SwitchHostHandler;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.dynamics.detail.DynamicDetailActivity;
import com.baidu.drama.app.dynamics.detail.video.MiniVideoDetailActivity;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.my.FansActivity;
import com.baidu.drama.app.my.FollowActivity;
import com.baidu.drama.app.my.HistoryActivity;
import com.baidu.drama.app.my.MineActivity;
import com.baidu.drama.app.my.userinfoedit.UserInfoEditActivity;
import com.baidu.drama.app.news.NewsActivity;
import com.baidu.drama.app.scheme.handler.SchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.ActionSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.BrowseSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.DispatchSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.ForwardSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.InvokeSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.JumpSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.LaunchSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.LinkSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.NavigateSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.OpenSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.PageSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.RouteSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.ShowSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.StartSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.ViewSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.group.EnterSchemeHandler;
import com.baidu.drama.app.scheme.handler.impl.group.VisitSchemeHandler;
import com.baidu.drama.app.setting.SettingActivity;
import com.baidu.drama.app.webview.WebViewActivity;

import java.util.List;

public class RouteRegistry {

    /**
     * Both lists must be non-null and accept add. If schemeHandler is unmodifiable, all 13
     * activities are already appended when the first handler add throws, leaving activities filled
     * and schemeHandler unchanged. If activities rejects add, nothing is appended at all.
     */
    public static void registerRoutes(List<Class<? extends SchemeHandler>> schemeHandler, List<Class<? extends Activity>> activities) {
        // Thirteen activity classes, appended before any handler.
        activities.add(NewsActivity.class);
        activities.add(DramaVideoDetailActivity.class);
        activities.add(WebViewActivity.class);
        activities.add(HomeActivity.class);
        activities.add(DramaDetailActivity.class);
        activities.add(SettingActivity.class);
        activities.add(MiniVideoDetailActivity.class);
        activities.add(DynamicDetailActivity.class);
        activities.add(MineActivity.class);
        activities.add(FansActivity.class);
        activities.add(UserInfoEditActivity.class);
        activities.add(HistoryActivity.class);
        activities.add(FollowActivity.class);

        // Eighteen handler classes follow. Each must extend SchemeHandler, because the list's
        // bound checks that at compile time.
        schemeHandler.add(OpenSchemeHandler.class);
        schemeHandler.add(JumpSchemeHandler.class);
        schemeHandler.add(RouteSchemeHandler.class);
        schemeHandler.add(PageSchemeHandler.class);
        schemeHandler.add(LinkSchemeHandler.class);
        schemeHandler.add(ShowSchemeHandler.class);
        schemeHandler.add(LaunchSchemeHandler.class);
        schemeHandler.add(NavigateSchemeHandler.class);
        schemeHandler.add(ForwardSchemeHandler.class);
        schemeHandler.add(DispatchSchemeHandler.class);
        schemeHandler.add(ViewSchemeHandler.class);
        // The two classes from the group subpackage go in the same list as the others.
        schemeHandler.add(EnterSchemeHandler.class);
        schemeHandler.add(VisitSchemeHandler.class);
        schemeHandler.add(BrowseSchemeHandler.class);
        schemeHandler.add(StartSchemeHandler.class);
        schemeHandler.add(ActionSchemeHandler.class);
        schemeHandler.add(InvokeSchemeHandler.class);
        // The last entry comes from the developer package, not the scheme handler packages, but it
        // is registered the same way.
        schemeHandler.add(SwitchHostHandler.class);
    }
}
