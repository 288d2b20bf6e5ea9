/*
 * Pairs a RecyclerView layout manager with an item decoration, chosen by a layout type name.
 * create returns a fresh pair for the one known name. For any other name it returns the shared
 * EMPTY instance, whose parts are both null.
 */
package com.baidu.drama.app.feed.framework;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.drama.Application;
import com.baidu.drama.app.popular.view.SpacingItemDecoration;
import com.baidu.drama.infrastructure.utils.DisplayUtils;

public class FeedLayoutConfig implements Cloneable {
    public static final FeedLayoutConfig EMPTY = new FeedLayoutConfig(null, null);
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    public static FeedLayoutConfig create(String type) {
        switch (type) {
            // Three staggered vertical columns. Exceptions thrown while laying out children are
            // caught and discarded, so a failed layout pass does not propagate. The decoration
            // takes 22dp and 0dp converted to pixels.
            case "three_rom":
                return new FeedLayoutConfig(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
                    @Override
                    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                        try {
                            super.onLayoutChildren(recycler, state);
                        } catch (Exception e) {
                        }
                    }
                },
                        new SpacingItemDecoration(DisplayUtils.dip2px(Application.getInstance(), 22.0F), DisplayUtils.dip2px(Application.getInstance(), 0.0F)));
        }
        return EMPTY;
    }

    public FeedLayoutConfig(RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration itemDecoration) {
        this.layoutManager = layoutManager;
        this.itemDecoration = itemDecoration;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }
}
