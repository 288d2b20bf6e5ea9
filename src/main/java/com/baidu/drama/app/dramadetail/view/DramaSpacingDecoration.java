/*
 * Sets item offsets for a RecyclerView laid out in one or more columns. With one column each item
 * gets topSpacing above and spacing below. With several columns, items get spacing on the left and
 * bottom, except the first column, which gets no left gap, and the first row, which also gets
 * topSpacing. Columns and rows come from the adapter position, assuming each item fills exactly
 * one span.
 */
package com.baidu.drama.app.dramadetail.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DramaSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private int topSpacing;

    public DramaSpacingDecoration(int spacing, int topSpacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount <= 1) {
            //仅一列时只设置垂直方向
            outRect.bottom = spacing;
            outRect.top = topSpacing;
        } else {
            outRect.left = spacing;
            outRect.bottom = spacing;

            int position = parent.getChildAdapterPosition(view);
            // Position modulo spanCount picks the first column; with spanCount 3, positions 0, 3
            // and 6 get no left gap, so the grid starts flush with the parent.
            if (position % spanCount == 0) {
                outRect.left = 0;
            }
            // Only positions below spanCount, i.e. the first row, get the top gap.
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = topSpacing;
            }
        }
    }
}
