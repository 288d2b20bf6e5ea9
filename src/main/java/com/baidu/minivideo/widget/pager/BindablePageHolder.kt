/*
 * A page holder that carries its ContainerModel and can rebind part of itself from RecyclerView
 * payloads.
 */
package com.baidu.minivideo.widget.pager

import android.view.View
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

abstract class BindablePageHolder(itemView: View) : PageHolder(itemView) {

    /**
     * Null until a caller assigns it.
     */
    var containerModel: ContainerModel? = null

    /**
     * Partial rebind using RecyclerView payloads.
     */
    abstract fun bindPagePayload(position: Int, pageModel: ViewType, payloads: MutableList<Any>)
}
