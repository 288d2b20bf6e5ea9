/*
 * Sets only the top offset of each RecyclerView item. The first item gets topSpacing, middle items
 * get topSpacing plus innerSpacing, and the last item gets 0, unless it is also the first.
 */
package com.baidu.drama.app.popular.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;
    private int innerSpacing;

    public SpacingItemDecoration(int topSpacing, int top1to2Spacing) {
        this.topSpacing = topSpacing;
        this.innerSpacing = top1to2Spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size;
        if (parent.getAdapter() == null) {
            // Without an adapter, outRect is left as passed in.
            return;
        }
        size = parent.getAdapter().getItemCount();

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = topSpacing;
        } else if (parent.getChildAdapterPosition(view) < --size) {
            outRect.top = topSpacing + innerSpacing;
        } else {
            outRect.top = 0;
        }
    }
}
