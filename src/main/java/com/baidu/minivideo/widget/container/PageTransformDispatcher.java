/*
 * Hands every laid-out child to a PageTransformer on each scroll event, along with its position
 * relative to the scrolled page. Selection and state events are ignored, and scroll events do
 * nothing while no transformer is set.
 */
package com.baidu.minivideo.widget.container;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Locale;

final class PageTransformDispatcher extends PageContainer.OnPageChangeListener {
    private final LinearLayoutManager layoutManager;
    private PageContainer.PageTransformer pageTransformer;

    PageTransformDispatcher(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    PageContainer.PageTransformer getPageTransformer() {
        return this.pageTransformer;
    }

    void setPageTransformer(PageContainer.PageTransformer transformer) {
        this.pageTransformer = transformer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageTransformer != null) {
            // The offset is negated so pages move toward negative values as scrolling goes
            // forward.
            float transformOffset = -positionOffset;

            // The child count is read again on each pass, so every child the layout manager holds
            // at the time is visited.
            for (int i = 0; i < this.layoutManager.getChildCount(); ++i) {
                View view = this.layoutManager.getChildAt(i);
                // A null child stops the transform with a message that gives its index and the
                // child count.
                if (view == null) {
                    throw new IllegalStateException(String.format(Locale.US, "LayoutManager returned a null child at pos %d/%d while transforming pages", i, this.layoutManager.getChildCount()));
                }

                int currPos = this.layoutManager.getPosition(view);
                // For example, with position 3 and offset 0.25, the page at 3 gets -0.25, the page
                // at 4 gets 0.75 and the page at 2 gets -1.25.
                float viewOffset = transformOffset + (float) (currPos - position);
                this.pageTransformer.transformPage(view, viewOffset);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }
}
