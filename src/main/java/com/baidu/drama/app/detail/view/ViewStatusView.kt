/*
 * Adapts a View to StatusView; hidden means GONE, so it takes no space.
 */
package com.baidu.drama.app.detail.view

import android.view.View

class ViewStatusView(private val view: View) : StatusViewController.StatusView {
    override fun show() {
        view.visibility = View.VISIBLE
    }

    override fun hide() {
        view.visibility = View.GONE
    }
}
