/*
 * Stacks every page from a PageAdapter as a child of one frame and shows one at a time by toggling
 * visibility. Setting an adapter rebuilds all children, hidden. setCurrentPage then reveals the
 * chosen index and hides the rest, telling each page through setVisible, while hidePage hides a
 * single page. Child order matches adapter index, so the indexes passed in are child positions,
 * and each page the adapter returns must also be a View.
 */
package com.baidu.drama.app.home.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.List;

public class PageContainerView extends FrameLayout implements LifecycleObserver {
    private PageAdapter adapter;
    /**
     * Index of the page last shown by setCurrentPage, or -1 after setup or after hidePage hides
     * that page.
     */
    private int currentIndex;
    /**
     * Pages in adapter order, rebuilt on each setup and kept in the same order as the children.
     */
    List<PageView> pageViewList;

    public PageContainerView(Context context) {
        this(context, null);
    }

    public PageContainerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PageContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setPageAdapter(PageAdapter pageAdapter) {
        this.adapter = pageAdapter;
        setup();
    }

    public List<PageView> getPageViewList() {
        return pageViewList;
    }

    private void setup() {
        removeAllViews();
        // State is reset before the null check, so a null adapter leaves an empty container with
        // no current page.
        currentIndex = -1;
        pageViewList = new ArrayList<>();

        if (adapter == null) return;
        int count = adapter.getPageCount();
        for (int i = 0; i < count; i++) {
            PageView pageView = adapter.getPageView(i);
            // The cast throws ClassCastException if the adapter returns a PageView that is not a
            // View.
            View view = (View) pageView;
            addView(view);
            // Pages start hidden, and nothing is visible until setCurrentPage is called.
            view.setVisibility(View.INVISIBLE);
            pageViewList.add(pageView);
        }
    }

    public void setCurrentPage(int index) {
        if (adapter == null || adapter.getPageCount() <= 0) {
            return;
        }

        int childCount = getChildCount();
        if (index >= childCount) {
            throw new IndexOutOfBoundsException("index 和实际的 page view 对应不上啊!");
        }

        View view = getChildAt(index);
        // Reselecting the page that is already visible only fires onVisible; visibility is not
        // changed and setVisible is not called again.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof PageView) {
                ((PageView) view).onVisible();
            }
            return;
        }

        currentIndex = index;
        // Example: with three pages and index 1, child 1 becomes VISIBLE with setVisible(true),
        // while children 0 and 2 become INVISIBLE with setVisible(false).
        for (int i = 0; i < childCount; i++) {
            view = getChildAt(i);
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                int visibility = i == index ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
                pageView.setVisible(visibility == View.VISIBLE);
            }
        }
    }

    public PageView getCurrentPageView() {
        if (adapter == null || adapter.getPageCount() <= 0) {
            return null;
        }
        int childCount = getChildCount();
        if (currentIndex > childCount) {
            return null;
        }
        return (PageView) getChildAt(currentIndex);
    }

    public PageAdapter getPageAdapter() {
        return adapter;
    }

    public void hidePage(int index) {
        if (adapter == null || adapter.getPageCount() <= 0) {
            return;
        }

        int childCount = getChildCount();
        if (index > childCount) {
            return;
        }

        View view = getChildAt(index);
        // A page that is already hidden is left alone, so setVisible(false) is not sent twice.
        if (view == null || view.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (view instanceof PageView) {
            if (currentIndex == index) {
                currentIndex = -1;
            }
            PageView pageView = (PageView) view;
            view.setVisibility(View.INVISIBLE);
            pageView.setVisible(false);
        }
    }
}
