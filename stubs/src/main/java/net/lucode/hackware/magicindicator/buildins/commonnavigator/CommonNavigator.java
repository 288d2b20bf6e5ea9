// Stand-in for MagicIndicator's CommonNavigator (net.lucode.hackware, not served): a horizontally
// scrolling strip of the adapter's tabs with the adapter's indicator over them, following the
// pager and keeping the selected tab in view. Tab clicks are handled by the tab views themselves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.NavigatorHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class CommonNavigator extends FrameLayout implements IPagerNavigator, NavigatorHelper.OnNavigatorScrollListener {
    private final NavigatorHelper helper = new NavigatorHelper();
    private final List<a_2> positions = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    private int fadingEdge;

    public CommonNavigator(Context context) {
        super(context);
        helper.setNavigatorScrollListener(this);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike the library's navigator, which ignores an adapter it already holds and rebuilds only
     * when the adapter reports a data change, this stub rebuilds the tabs at once on every call,
     * the same adapter included.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setSkimOver(boolean skimOver) {
        helper.setSkimOver(skimOver);
    }

    /** Fades the strip's ends over width pixels; 0 turns the fading off. */
    public void setFadingEdge(int width) {
        fadingEdge = width;
        if (scrollView != null) {
            applyFadingEdge();
        }
    }

    /** Builds the tabs again from the adapter. */
    public void notifyDataSetChanged() {
        // The library calls the adapter's own change notice here, and its observer then rebuilds;
        // this stub rebuilds directly.
        rebuild();
    }

    /** The indicator the adapter gave at the last build, or null. */
    public IPagerIndicator getPagerIndicator() {
        return indicator;
    }

    /** The tab view at index, or null. */
    public IPagerTitleView vR(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        View child = titleContainer.getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    @Override
    public void SW() {
        rebuild();
    }

    @Override
    public void SX() {
    }

    private void rebuild() {
        removeAllViews();
        positions.clear();
        indicator = null;
        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        applyFadingEdge();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer = new FrameLayout(context);
        content.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        content.addView(indicatorContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);
        scrollView.addView(content, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int count = adapter == null ? 0 : adapter.getCount();
        helper.vQ(count);
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = adapter.getTitleView(context, i);
            if (titleView instanceof View) {
                titleContainer.addView((View) titleView,
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        if (adapter != null) {
            indicator = adapter.getIndicator(context);
            if (indicator instanceof View) {
                indicatorContainer.addView((View) indicator,
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    private void applyFadingEdge() {
        scrollView.setHorizontalFadingEdgeEnabled(fadingEdge > 0);
        scrollView.setFadingEdgeLength(fadingEdge);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null || titleContainer == null) {
            return;
        }
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            View textView = child instanceof BadgePagerTitleView && ((BadgePagerTitleView) child).getInnerPagerTitleView() instanceof View
                    ? (View) ((BadgePagerTitleView) child).getInnerPagerTitleView() : child;
            Rect content = UIUtil.contentBounds(textView);
            int offsetX = child.getLeft() + (textView == child ? 0 : textView.getLeft());
            int offsetY = child.getTop() + (textView == child ? 0 : textView.getTop());
            a_2 position = new a_2();
            position.yg = child.getLeft();
            position.right = child.getRight();
            position.bWp = offsetX + content.left;
            position.gum = offsetX + content.right;
            position.contentTop = offsetY + content.top;
            position.gun = child.getBottom();
            positions.add(position);
        }
        if (indicator != null) {
            indicator.R(positions);
        }
        if (helper.getScrollState() == 0) {
            eQ(helper.getCurrentIndex());
            onPageScrolled(helper.getCurrentIndex(), 0f, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        helper.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (indicator != null) {
            indicator.a(position, positionOffset, positionOffsetPixels);
        }
        // The library scrolls the strip this way only while follow-touch is on, around a settable
        // pivot that defaults to the middle; this stub always keeps the tab centred, as the
        // library does with its defaults.
        if (scrollView != null && !positions.isEmpty() && position >= 0 && position < positions.size()) {
            // Keeps the tab the pager is on centred while it scrolls.
            a_2 current = positions.get(position);
            a_2 next = positions.get(Math.min(positions.size() - 1, position + 1));
            float currentCenter = (current.yg + current.right) / 2f;
            float nextCenter = (next.yg + next.right) / 2f;
            float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
            scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
        }
    }

    @Override
    public void eQ(int position) {
        if (adapter == null) {
            return;
        }
        helper.eQ(position);
        if (indicator != null) {
            indicator.eQ(position);
        }
    }

    @Override
    public void eR(int state) {
        if (adapter == null) {
            return;
        }
        helper.eR(state);
        if (indicator != null) {
            indicator.eR(state);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        IPagerTitleView titleView = vR(index);
        if (titleView != null) {
            titleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        IPagerTitleView titleView = vR(index);
        if (titleView != null) {
            titleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        IPagerTitleView titleView = vR(index);
        if (titleView != null) {
            titleView.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        IPagerTitleView titleView = vR(index);
        if (titleView != null) {
            titleView.onDeselected(index, totalCount);
        }
    }
}
