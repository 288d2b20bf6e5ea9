/*
 * Adds spacing around grid items, splitting each gap between neighbouring columns so all columns
 * stay equally wide, with optional outer margins and a bottom gap.
 */
package com.baidu.drama.app.dramaupdate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(private var spanCount: Int,
                                // item 水平,竖直间隔
                                private var spacing: Int,
                                // 是否包含边缘
                                private var includeEdge: Boolean) : RecyclerView.ItemDecoration() {


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        var position = parent.getChildAdapterPosition(view) // item position
        // Falls back to the layout position when the adapter position is unknown; with neither,
        // the offsets stay untouched.
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view)
            if (position == RecyclerView.NO_POSITION) return
        }
        val column = position % spanCount // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and right
            // 10, 20, 30, so every gap is 30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            outRect.bottom = spacing // item bottom
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }
    }
}
