/*
 * Abstract page holder base that stores one optional VerticalScrollable listener, which
 * setListener replaces or clears with null.
 */
package com.baidu.minivideo.widget.pager.secondary

import android.view.View
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.VerticalScrollable

abstract class FooterHolder (root: View) : PageHolder(root) {

    private var listener: VerticalScrollable? = null

    fun setListener(listener: VerticalScrollable?) {
        this.listener = listener
    }
}
