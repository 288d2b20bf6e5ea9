/*
 * Tab strip built on MagicIndicator's CommonNavigator. bind or bindWithBadges stores the page,
 * click and badge providers, then installs an adapter. The adapter reads the page count and builds
 * titles and the indicator through the overridable createTitleView and createIndicator. Each title
 * is a bold BoldTitleView wrapped in a BadgePagerTitleView. Tapping a title, or calling selectTab,
 * only forwards the index to the click listener, so changing the page is left to that listener.
 * Badges follow the badge provider's count: it is checked when a title is created and again on
 * refreshBadge or refreshAllBadges.
 */
package com.baidu.drama.infrastructure.widget.tab.fanle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.baidu.drama.app.popular.view.RoundLineIndicator;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

public class FanleTabView extends MagicIndicator {

    /**
     * Created once in init and reused by every later bind, so rebinding replaces the adapter, not
     * the navigator.
     */
    protected CommonNavigator navigator;
    protected TabClickListener tabClickListener;
    protected TabPageProvider tabPageProvider;
    protected BadgeCountProvider badgeCountProvider;

    public FanleTabView(Context context) {
        this(context, null);
    }

    public FanleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        navigator = new CommonNavigator(getContext());
        navigator.setSkimOver(true);
    }


    /**
     * Setup tabs without badges.
     */
    public void bind(final TabPageProvider pageProvider, TabClickListener clickListener) {
        bindWithBadges(pageProvider, clickListener, null);
    }


    /**
     * Setup tabs; badges are shown for pages whose badge count is positive.
     */
    public void bindWithBadges(final TabPageProvider pageProvider, TabClickListener clickListener, BadgeCountProvider badgeCountProvider) {
        // The fields are stored before the adapter is installed because the adapter and
        // createTitleView read them lazily. A rebind therefore changes what every later-built
        // title uses.
        this.tabPageProvider = pageProvider;
        this.tabClickListener = clickListener;
        this.badgeCountProvider = badgeCountProvider;
        if (navigator == null) {
            return;
        }
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The page provider must be non-null. Its count is read each time the navigator
                // asks rather than cached, so notifyDataSetChanged picks up a new count.
                return tabPageProvider.getPageCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                return createTitleView(context, index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return createIndicator(context);
            }
        });
        // Attaches the configured navigator as this indicator's content; each bind attaches the
        // same navigator again.
        setNavigator(navigator);
    }

    /**
     * This does not change the selection itself. It reports the index exactly as a tap would, so
     * the listener must move the pager for the tab to follow.
     */
    public void selectTab(int index) {
        if (tabClickListener != null) {
            tabClickListener.onTabClick(index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The base class handles the position first; updateTabStyle then gives subclasses a hook
        // to restyle for the same index.
        updateTabStyle(position);
    }

    /**
     * Restyles the tabs when a page is selected; subclasses recolour their indicator here.
     */
    public void updateTabStyle(int index) {
    }

    public void setFadingEdge(int edge) {
        if (navigator != null) {
            navigator.setFadingEdge(edge);
        }
    }

    public void notifyDataSetChanged() {
        if (navigator != null) {
            navigator.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until a bind has set an adapter. After that it rechecks every index from 0 to
     * count minus 1.
     */
    public void refreshAllBadges() {
        if (navigator == null || navigator.getAdapter() == null) {
            return;
        }
        for (int index = 0; index < navigator.getAdapter().getCount(); index++) {
            refreshBadge(index);
        }
    }

    public void refreshBadge(int index) {
        if (navigator == null) {
            return;
        }
        IPagerTitleView titleView = navigator.vR(index);
        // Only badge title views are handled, and only when a badge provider was bound; otherwise
        // the title stays as it is.
        if (badgeCountProvider != null && titleView instanceof BadgePagerTitleView) {
            BadgePagerTitleView badgeTitleView = (BadgePagerTitleView) titleView;
            // A count of zero or less removes the badge. A positive count adds one only if none is
            // showing, because applyBadge returns early when a badge view exists.
            if (badgeCountProvider.getBadgeCount(index) <= 0) {
                badgeTitleView.setBadgeView(null);
            } else {
                applyBadge(getContext(), badgeTitleView);
            }
        }
    }

    /**
     * Builds the inner BoldTitleView with a fixed style: 15sp text, the two color resources for
     * normal and selected, 2dp left and 30dp right padding, and one ellipsized line.
     */
    protected IPagerTitleView createTitleView(Context context, int index) {
        BadgePagerTitleView badgeTitleView = new BadgePagerTitleView(context);
        BoldTitleView simplePagerTitleView = new BoldTitleView(context);
        simplePagerTitleView.setText(tabPageProvider.getPageTitle(index));
        simplePagerTitleView.setTextSize(15f);
        simplePagerTitleView.setNormalColor(DisplayUtils.getColor(R.color.color_b3ffffff));
        simplePagerTitleView.setSelectedColor(DisplayUtils.getColor(com.baidu.mv.drama.R.color.white));
        simplePagerTitleView.setPadding(DisplayUtils.dip2px(getContext(), 2), 0, DisplayUtils.dip2px(getContext(), 30), 0);
        simplePagerTitleView.setGravity(Gravity.CENTER);
        simplePagerTitleView.setSingleLine();
        simplePagerTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // A minimum scale of 1.0 keeps the title at full size. For example, onEnter at 0.5 gives
        // 1.0 + 0 × 0.5 = 1.0.
        simplePagerTitleView.setMinScale(1.0f);
        simplePagerTitleView.setIsBold(true);
        // The index is captured when the title is built, so a tap reports that position until the
        // titles are rebuilt.
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(index);
                }
            }
        });
        badgeTitleView.setInnerPagerTitleView(simplePagerTitleView);
        // The initial badge state comes from the provider at build time. Later count changes need
        // refreshBadge or refreshAllBadges to show up.
        if (badgeCountProvider != null && badgeCountProvider.getBadgeCount(index) > 0) {
            applyBadge(context, badgeTitleView);
        }
        return badgeTitleView;
    }

    protected void applyBadge(Context context, BadgePagerTitleView badgeTitleView) {
        // The early return keeps repeated refreshes from replacing an existing badge or resetting
        // its layout rules.
        if (badgeTitleView.getBadgeView() != null) {
            return;
        }
        ImageView badgeImage = new ImageView(context);
        badgeImage.setImageResource(R.drawable.unread_noti);
        badgeTitleView.setBadgeView(badgeImage);

        // 设置业务自己的布局规则
        badgeTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, -DisplayUtils.dip2px(context, 16)));
        badgeTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -DisplayUtils.dip2px(context, 5)));

        // 是否在点击后自动取消显示Badge
        badgeTitleView.setAutoCancelBadge(false);
    }

    /**
     * Rounded line indicator 8dp tall and offset 2dp, with an accelerating start interpolator and
     * a decelerating end interpolator. Subclasses override this method to change it.
     */
    protected IPagerIndicator createIndicator(Context context) {
        RoundLineIndicator indicator = new RoundLineIndicator(context);
        indicator.setLineHeight(UIUtil.dip2px(context, 8));
        indicator.setXOffset(UIUtil.dip2px(context, 2));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        indicator.setColors(Color.parseColor("#B300ECBF"));
        return indicator;
    }
}
