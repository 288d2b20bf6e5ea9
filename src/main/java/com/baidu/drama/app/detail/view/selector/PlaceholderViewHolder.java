/*
 * Holds a placeholder row whose view is set GONE once at construction, so it takes no layout
 * space; bind leaves it untouched.
 */
package com.baidu.drama.app.detail.view.selector;

import android.view.View;

import com.baidu.minivideo.widget.pager.ViewType;

public class PlaceholderViewHolder extends DetailItemHolder<ViewType> {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);

        itemView.setVisibility(View.GONE);
    }

    @Override
    public void bind(ViewType item, int index) {

    }
}
