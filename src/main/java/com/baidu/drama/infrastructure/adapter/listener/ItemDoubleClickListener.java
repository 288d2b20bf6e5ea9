/*
 * Receives item view, holder and adapter position when BaseViewHolder's gesture detector reports a
 * double tap.
 */
package com.baidu.drama.infrastructure.adapter.listener;

import android.view.View;

import com.baidu.drama.infrastructure.adapter.BaseViewHolder;

/**
 * 双击 Item 事件监听
 */
public interface ItemDoubleClickListener {
	void onItemDoubleClick(View itemView, BaseViewHolder baseViewHolder, int position);
}
