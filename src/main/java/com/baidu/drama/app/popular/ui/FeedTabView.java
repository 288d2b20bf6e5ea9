/*
 * Builds a tab strip whose titles and underline indicator come from a PagerAdapter's count and
 * page titles, drawn by a CommonNavigator created in the constructor. Tabs appear only after bind.
 * It wraps the adapter in a CommonNavigatorAdapter that calls createTitleView and createIndicator,
 * then installs the navigator on this indicator. A title click reports its tab index to the stored
 * TabClickListener. notifyDataChanged rebuilds the tabs after the adapter's count or titles
 * change.
 */
package com.baidu.drama.app.popular.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.PagerAdapter;

import com.baidu.drama.infrastructure.widget.tab.fanle.TabClickListener;
import com.baidu.drama.app.popular.view.RoundLineIndicator;
import com.baidu.drama.infrastructure.widget.tab.fanle.BoldTitleView;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab View
 */
public class FeedTabView extends MagicIndicator {
    /**
     * The count and titles are read from this adapter each time the navigator asks, not copied, so
     * notifyDataChanged picks up added or removed pages; getCount dereferences it, so bind needs a
     * non-null provider.
     */
    private PagerAdapter tabProvider;
    private TabClickListener tabClickListener;
    private CommonNavigator commonNavigator;

    public FeedTabView(Context context) {
        this(context, null);
    }

    public FeedTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigator();
    }

    private void initNavigator() {
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
    }

    /**
     * bind data and listener
     *
     * @param provider PagerAdapter
     * @param listener TabClickListener
     */
    public void bind(PagerAdapter provider, TabClickListener listener) {
        tabProvider = provider;
        tabClickListener = listener;
        if (commonNavigator == null) {
            return;
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabProvider.getCount();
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
        setNavigator(commonNavigator);
    }

    public void setFadingEdge(int width) {
        if (commonNavigator != null) {
            commonNavigator.setFadingEdge(width);
        }
    }

    public void notifyDataChanged() {
        if (commonNavigator != null) {
            commonNavigator.notifyDataSetChanged();
        }
    }

    /**
     * Create title view
     */
    public IPagerTitleView createTitleView(Context context, final int index) {
        BoldTitleView titleView = new BoldTitleView(context);
        // getPageTitle must return non-null for every index below getCount, because toString is
        // called on it directly.
        titleView.setText(tabProvider.getPageTitle(index).toString());
        titleView.setTextSize(15.0F);
        titleView.setNormalColor(DisplayUtils.getColor(R.color.color_b3ffffff));
        titleView.setSelectedColor(DisplayUtils.getColor(com.baidu.mv.drama.R.color.white));
        // The padding is 2dp on the left and 32dp on the right, so neighbouring titles sit about
        // 34dp apart.
        titleView.setPadding(DisplayUtils.dip2px(getContext(), 2.0F), 0, DisplayUtils.dip2px(getContext(), 32.0F), 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMinScale(1f);
        titleView.setIsBold(true);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The index is fixed when the view is created, but the listener field is read at
                // click time, so a later bind with a new listener also reaches title views built
                // earlier.
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(index);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return titleView;
    }

    public IPagerIndicator createIndicator(Context context) {
        RoundLineIndicator indicator = new RoundLineIndicator(context);
        // Draws an 8dp-high line shifted 2dp on x; the accelerating start and decelerating end
        // interpolators move the line's two ends at different rates during a swipe.
        indicator.setLineHeight(UIUtil.dip2px(context, 8.0));
        indicator.setXOffset(UIUtil.dip2px(context, 2.0));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
        // The colour string is in #AARRGGBB form, so its first byte sets the line's translucency.
        indicator.setColors(Color.parseColor("#B300ECBF"));
        return indicator;
    }
}
