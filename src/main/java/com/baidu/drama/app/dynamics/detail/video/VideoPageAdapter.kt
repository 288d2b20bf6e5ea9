/*
 * Supplies the pager with one DynamicsVideoViewHolder per DynamicDetailEntity page, inflating each
 * from view_item_dynamics_video_page.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.adapter.PageAdapter
import com.baidu.mv.drama.R

class VideoPageAdapter(context: Context) : PageAdapter<DynamicDetailEntity>(context) {
    /**
     * viewType is ignored, so every page uses the same holder and layout. The view is inflated
     * unattached, with parent used only for layout params.
     */
    override fun newHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): PageHolder {
        return DynamicsVideoViewHolder(inflater.inflate(R.layout.view_item_dynamics_video_page, parent, false))
    }
}
