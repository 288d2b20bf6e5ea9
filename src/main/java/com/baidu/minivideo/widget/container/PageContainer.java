package com.baidu.minivideo.widget.container;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.minivideo.widget.pager.ScrollOptimizeRecyclerView;

/**
 * Pager over a RecyclerView: pages fill the container, a fling or drag snaps to one page,
 * and listeners get the selected page, the scroll progress and the scroll state (0 idle, 1
 * dragging, 2 settling). Vertical unless told otherwise.
 */
public class PageContainer extends ViewGroup {
    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;

    /**
     * Page events; every callback is empty here, so a listener overrides the ones it needs.
     */
    public abstract static class OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Called for each laid-out page on every scroll tick; position is the page's offset from the
     * current page in pages (0 current, -1 one before, 1 one after).
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private final Rect tmpContainerRect = new Rect();
    private final Rect tmpChildRect = new Rect();

    private final CallbackDispatcher externalListeners = new CallbackDispatcher(3);
    private final CallbackDispatcher pageEventDispatcher = new CallbackDispatcher(3);

    private PagerRecyclerView recyclerView;
    private PagerLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private PageScrollListener scrollListener;
    private PageTransformDispatcher transformDispatcher;

    private int currentItem;
    private boolean currentItemDirty;
    private boolean scrollEnable = true;
    private int offscreenPageLimit = -1;
    private int smoothScrollSpeed;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            currentItemDirty = true;
            scrollListener.requestSnap();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        recyclerView = new PagerRecyclerView(context);
        recyclerView.setId(View.generateViewId());
        layoutManager = new PagerLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scrollListener = new PageScrollListener(recyclerView);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);

        scrollListener.setPageChangeListener(pageEventDispatcher);
        // keeps currentItem in step with the pages the user scrolls to
        pageEventDispatcher.addCallback(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }
        });
        pageEventDispatcher.addCallback(externalListeners);
        transformDispatcher = new PageTransformDispatcher(layoutManager);
        pageEventDispatcher.addCallback(transformDispatcher);

        attachViewToParent(recyclerView, 0, recyclerView.getLayoutParams());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(recyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = recyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = recyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        int childState = recyclerView.getMeasuredState();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = recyclerView.getMeasuredWidth();
        int height = recyclerView.getMeasuredHeight();
        tmpContainerRect.left = getPaddingLeft();
        tmpContainerRect.right = r - l - getPaddingRight();
        tmpContainerRect.top = getPaddingTop();
        tmpContainerRect.bottom = b - t - getPaddingBottom();
        android.view.Gravity.apply(android.view.Gravity.TOP | android.view.Gravity.START,
                width, height, tmpContainerRect, tmpChildRect);
        recyclerView.layout(tmpChildRect.left, tmpChildRect.top, tmpChildRect.right, tmpChildRect.bottom);
        if (currentItemDirty) {
            updateCurrentItem();
        }
    }

    /**
     * After a scroll or a data change, takes the page the snap helper settles on as the current
     * one and reports it when it changed.
     */
    private void updateCurrentItem() {
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int snapPosition = layoutManager.getPosition(snapView);
        if (snapPosition != currentItem && getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            pageEventDispatcher.onPageSelected(snapPosition);
        }
        currentItemDirty = false;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        recyclerView.setAdapter(adapter);
        currentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Swaps in another adapter; with removeViews the pages of the old one are recycled at once
     * instead of being reused by the new one. The current item is kept where it is valid.
     */
    public void replaceAdapter(RecyclerView.Adapter adapter, boolean removeViews) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        recyclerView.swapAdapter(adapter, removeViews);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
            currentItem = Math.max(0, Math.min(currentItem, adapter.getItemCount() - 1));
        } else {
            currentItem = 0;
        }
        currentItemDirty = true;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }

    public int getOrientation() {
        return layoutManager.getOrientation();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Moves to item, clamped to the adapter's pages; listeners get onPageSelected for it. A smooth
     * move over more than three pages jumps close first and scrolls the rest.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(item, 0);
        item = Math.min(item, adapter.getItemCount() - 1);

        if (item == currentItem && scrollListener.isIdle()) {
            return;
        }
        if (item == currentItem && smoothScroll) {
            return;
        }

        double previousItem = currentItem;
        currentItem = item;
        if (!scrollListener.isIdle()) {
            previousItem = scrollListener.getFloatPosition();
        }
        scrollListener.setTargetPage(item, smoothScroll);
        if (!smoothScroll) {
            recyclerView.scrollToPosition(item);
            return;
        }
        if (Math.abs(item - previousItem) > 3) {
            recyclerView.scrollToPosition(item > previousItem ? item - 3 : item + 3);
            final int target = item;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(target);
                }
            });
        } else {
            recyclerView.smoothScrollToPosition(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getScrollState() {
        return scrollListener.getScrollState();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        externalListeners.addCallback(listener);
    }

    /**
     * Pages beyond the visible one that stay laid out on each side; -1 leaves it to RecyclerView.
     */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != -1) {
            throw new IllegalArgumentException("Offscreen page limit must be -1 or at least 1");
        }
        offscreenPageLimit = limit;
        recyclerView.requestLayout();
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    /**
     * Whether the user can drag between pages; page content still gets its touches when off.
     */
    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    public boolean getScrollEnable() {
        return scrollEnable;
    }

    /**
     * Time in ms a smooth page scroll takes per inch; 0 keeps RecyclerView's speed.
     */
    public void setSmoothScrollSpeed(int millisPerInch) {
        smoothScrollSpeed = millisPerInch;
    }

    public int getSmoothScrollSpeed() {
        return smoothScrollSpeed;
    }

    public void setPageTransformer(PageTransformer transformer) {
        if (transformer == transformDispatcher.getPageTransformer()) {
            return;
        }
        transformDispatcher.setPageTransformer(transformer);
        requestTransform();
    }

    public PageTransformer getPageTransformer() {
        return transformDispatcher.getPageTransformer();
    }

    /**
     * Applies the transformer to the pages as they are laid out now.
     */
    public void requestTransform() {
        if (transformDispatcher.getPageTransformer() == null || layoutManager.getChildCount() == 0) {
            return;
        }
        float position = scrollListener.getFloatPosition();
        if (position < 0) {
            return;
        }
        int page = (int) position;
        float offset = position - page;
        int offsetPx = Math.round(getPageSize() * offset);
        transformDispatcher.onPageScrolled(page, offset, offsetPx);
    }

    private int getPageSize() {
        return getOrientation() == ORIENTATION_HORIZONTAL
                ? recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()
                : recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
    }

    private class PagerRecyclerView extends ScrollOptimizeRecyclerView {
        PagerRecyclerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return scrollEnable && super.onInterceptTouchEvent(e);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return scrollEnable && super.onTouchEvent(e);
        }
    }

    private class PagerLayoutManager extends LinearLayoutManager {
        PagerLayoutManager(Context context) {
            super(context, ORIENTATION_VERTICAL, false);
        }

        @Override
        protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
            if (offscreenPageLimit == -1) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                return;
            }
            int offscreenSpace = getPageSize() * offscreenPageLimit;
            extraLayoutSpace[0] = offscreenSpace;
            extraLayoutSpace[1] = offscreenSpace;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            if (smoothScrollSpeed <= 0) {
                super.smoothScrollToPosition(recyclerView, state, position);
                return;
            }
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return (float) smoothScrollSpeed / displayMetrics.densityDpi;
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
