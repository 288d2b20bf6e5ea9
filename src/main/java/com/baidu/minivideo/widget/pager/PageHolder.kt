/*
 * Base ViewHolder for one full-size page: the constructor sets match-parent layout params,
 * subclasses fill the page in bindPage, and the open no-op hooks let them react to switches,
 * selection, attach and detach and lifecycle events.
 */
package com.baidu.minivideo.widget.pager

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PagerState {

    var controller: VisibilityAware? = null

    init {
        // Replaces whatever params the view had, so each page fills the RecyclerView both ways.
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
    }

    abstract fun bindPage(index: Int, pageModel: ViewType);

    /**
     * This page's position in its pager's adapter, or NO_POSITION while it is not bound.
     */
    fun getSelfPosition(): Int = bindingAdapterPosition

    open fun onSwitched(switchInfo: PagerState.LayoutState){}

    open fun onSelected(selectedInfo: PagerState.ScrollInfo) {}


    open fun onRelease() {}

    open fun onAttach() {}

    open fun onDetach() {}

    open fun onDestroy() {}


    open fun onPause() {}

    open fun onResume() {}

    open fun onStart() {}

    open fun onStop() {}

}
