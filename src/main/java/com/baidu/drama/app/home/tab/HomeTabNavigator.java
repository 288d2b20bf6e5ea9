/*
 * Draws a fixed two-tab header, with left and right titles and an image between them, from an
 * inflated layout and drives it through a NavigatorHelper. Pager position calls are forwarded to
 * the helper, and the helper's scroll listener is this view. Its onEnter, onLeave, onSelected and
 * onDeselected calls are routed to the matching title view by index, and selection also swaps the
 * middle image. Clicks bypass the helper: they recolor both titles and report 1 or 2 to the
 * TabProvider. setOnTabProvider must be called before SW, because building the views reads the tab
 * names from the provider.
 */
package com.baidu.drama.app.home.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.drama.app.home.container.Tab;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import net.lucode.hackware.magicindicator.NavigatorHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class HomeTabNavigator extends ConstraintLayout implements IPagerNavigator,
        NavigatorHelper.OnNavigatorScrollListener {
    private SizeTransitionPagerTitleView leftTab;
    private SizeTransitionPagerTitleView rightTab;
    private ImageView middleLine;

    private TabProvider tabProvider;
    /**
     * Title views by helper index, where 0 is left and 1 is right; callbacks with a larger index
     * are ignored.
     */
    private SizeTransitionPagerTitleView[] tabs;

    /**
     * Holds the scroll and selection state; this view registers as its scroll listener in the
     * constructor.
     */
    private NavigatorHelper indicator = new NavigatorHelper();

    public HomeTabNavigator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator.setNavigatorScrollListener(this);
        indicator.vQ(2);
    }

    /**
     * SW rebuilds the whole header, so calling it again drops both title views and their listeners
     * and creates them anew.
     */
    @Override
    public void SW() {
        init();
    }

    private void init() {
        // inflate attaches to this view, so clearing first keeps repeated builds from stacking
        // layouts.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View navigator = inflater.inflate(R.layout.view_home_navigator_layout, this);
        leftTab = navigator.findViewById(R.id.left_tab);
        rightTab = navigator.findViewById(R.id.right_tab);
        middleLine = navigator.findViewById(R.id.middle_line);
        tabs = new SizeTransitionPagerTitleView[]{leftTab, rightTab};

        styleTab(leftTab);
        styleTab(rightTab);
        // Throws NullPointerException if no provider has been set yet.
        leftTab.setText(tabProvider.getLeftTab().tabName);
        rightTab.setText(tabProvider.getRightTab().tabName);

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // A left click switches both titles to the black color set and reports index 1,
                // whereas the helper callbacks use 0 for this tab.
                updateTabColors(true);
                if (tabProvider != null) {
                    tabProvider.onTabClicked(1);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // A right click switches both titles to the white color set and reports index 2.
                updateTabColors(false);
                if (tabProvider != null) {
                    tabProvider.onTabClicked(2);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    /**
     * Shared look for both titles: text size 17 normally and 25 when selected, bold when selected,
     * and no padding.
     */
    private void styleTab(SizeTransitionPagerTitleView tab) {
        tab.setNormalSize(17);
        tab.setSelectedSize(25);
        tab.setSelectedColor(Color.BLACK);
        tab.setNormalColor(getContext().getResources().getColor(R.color.color_black_80_a));
        tab.setSelectedBold(true);
        tab.setPadding(0, 0, 0, 0);
    }

    /**
     * Supplies the names for the two tabs and receives their clicks.
     */
    public interface TabProvider {
        Tab getLeftTab();

        Tab getRightTab();

        void onTabClicked(int index);
    }

    public void setOnTabProvider(TabProvider tabProvider) {
        this.tabProvider = tabProvider;
    }

    /**
     * Colors are set on both titles at once, so the whole header flips between the black and the
     * white set; which title looks selected still depends on the helper callbacks.
     */
    private void updateTabColors(boolean isLeftTab) {
        if (isLeftTab) {
            for (SizeTransitionPagerTitleView tab : tabs) {
                tab.setSelectedColor(Color.BLACK);
                tab.setNormalColor(getResources().getColor(R.color.color_black_80_a));
            }
        } else {
            for (SizeTransitionPagerTitleView tab : tabs) {
                tab.setSelectedColor(Color.WHITE);
                tab.setNormalColor(getResources().getColor(R.color.color_white_80_a));
            }
        }
    }

    /**
     * Index 0 shows the hot line image, and any other index shows the play line image.
     */
    private void updateMiddleLine(boolean isFirstTab) {
        if (isFirstTab) {
            middleLine.setImageResource(R.drawable.icon_hot_line);
        } else {
            middleLine.setImageResource(R.drawable.icon_play_line);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 0 is the idle scroll state
        if (indicator.getScrollState() == 0) {
            eQ(indicator.getCurrentIndex());
            onPageScrolled(indicator.getCurrentIndex(), 0, 0);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Guards against the helper reporting more tabs than the two title views.
        if (index >= tabs.length) {
            return;
        }
        tabs[index].onLeave(index, totalCount, leavePercent, leftToRight);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (index >= tabs.length) {
            return;
        }
        tabs[index].onEnter(index, totalCount, enterPercent, leftToRight);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (index >= tabs.length) {
            return;
        }
        tabs[index].onSelected(index, totalCount);
        // Only selection updates the middle image; deselection leaves it unchanged.
        updateMiddleLine(isFirstTab(index));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (index >= tabs.length) {
            return;
        }
        tabs[index].onDeselected(index, totalCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards to the helper, whose per-tab callbacks then arrive in the methods above.
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void eQ(int position) {
        indicator.eQ(position);
    }

    @Override
    public void eR(int position) {
        indicator.eR(position);
    }

    @Override
    public void SX() {

    }

    private boolean isFirstTab(int index) {
        return index == 0;
    }

}
