/*
 * Callback for a tap on a RecyclerView item, given its view, holder and adapter position.
 */
package com.baidu.drama.infrastructure.adapter.listener;

import android.view.View;

import com.baidu.drama.infrastructure.adapter.BaseViewHolder;

public interface ItemClickListener {
	void onItemClick(View itemView, BaseViewHolder baseViewHolder, int position);
}
