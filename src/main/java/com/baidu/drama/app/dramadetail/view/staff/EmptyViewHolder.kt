/*
 * Placeholder holder for PopularCommand rows: bind does nothing, so the inflated view stays
 * unchanged.
 */
package com.baidu.drama.app.dramadetail.view.staff

import android.view.View
import com.baidu.drama.app.popular.entity.PopularCommand
import com.baidu.drama.infrastructure.adapter.BaseViewHolder

class EmptyViewHolder(itemView: View) : BaseViewHolder<PopularCommand>(itemView) {
    override fun bind(item: PopularCommand?, position: Int) {
    }
}
