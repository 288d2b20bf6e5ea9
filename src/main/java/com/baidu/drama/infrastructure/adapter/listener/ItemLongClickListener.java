/*
 * Long-press callback for an item; its result becomes the return value of the view's long-click
 * handler.
 */
package com.baidu.drama.infrastructure.adapter.listener;

import android.view.View;

import com.baidu.drama.infrastructure.adapter.BaseViewHolder;

public interface ItemLongClickListener {
	boolean onItemLongClick(View itemView, BaseViewHolder baseViewHolder, int position);
}
