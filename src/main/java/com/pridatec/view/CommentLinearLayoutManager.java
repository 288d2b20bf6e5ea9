/*
 * Runs the normal linear layout but catches an IndexOutOfBoundsException thrown during it and
 * prints the stack trace instead of crashing; the rest of that layout pass is skipped.
 */
package com.pridatec.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 布局子View时捕获IndexOutOfBoundsException，避免崩溃
 *
 */
public class CommentLinearLayoutManager extends LinearLayoutManager {
    public CommentLinearLayoutManager(Context context) {
        super(context);
    }

    public CommentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only this exception type is caught; any other exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
