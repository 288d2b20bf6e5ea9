/*
 * Shows a static spacer row. bind does nothing, so any item that lands here, such as one of an
 * unknown type, is ignored.
 */
package com.baidu.drama.app.news.view.holder;

import android.view.View;

import com.baidu.drama.infrastructure.adapter.BaseViewHolder;

/**
 * Divider between message items
 */

public class DividerViewHolder extends BaseViewHolder {
    public DividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Object model, int position) {

    }
}
