package com.baidu.drama.app.dynamics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight = 1;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    public VerticalDividerDecoration(Context context, int dividerHeight,
            int dividerResId) {
        this.dividerHeight = dividerHeight;
        this.divider = ContextCompat.getDrawable(context, dividerResId);
        // Both the reserved space and the drawn height use the value passed in, falling back to
        // the drawable's intrinsic height when it is not positive.
        this.dividerHeight = dividerHeight > 0 ? dividerHeight : divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves dividerHeight below every item, including the last.
        outRect.set(0, 0, 0, this.dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent,
            RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    // 在每个子项底部绘制分割线
    private void drawDividers(Canvas c, RecyclerView parent) {
        // left is inset by both the parent's left padding and paddingLeft. right is inset by
        // both the parent's right padding and paddingRight.
        final int left = parent.getPaddingLeft() + this.paddingLeft;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight()
                - paddingRight;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The divider starts below the child's bottom margin, inside the space reserved by
            // getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (this.divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
