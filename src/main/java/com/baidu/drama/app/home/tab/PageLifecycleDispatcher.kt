/*
 * Forwards key events and lifecycle calls to the pages the view pager currently has attached as
 * children, skipping any child that is not a PageView. Pages the pager has destroyed or not yet
 * instantiated are not reached, and children are visited in child-index order.
 */
package com.baidu.drama.app.home.tab

import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.baidu.drama.app.home.container.PageView

/**
 * @Description: Passes key events and lifecycle callbacks to the page views held by the view pager.
 */
class PageLifecycleDispatcher(private val viewPager: ViewPager) {

    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Stops at the first page that consumes the event; with no page children or no consumer
        // the result is false.
        var consumed = false
        for (i in 0 until viewPager.childCount) {
            val pageView = viewPager.getChildAt(i)
            if (pageView is PageView) {
                consumed = pageView.dispatchKey(event)
                if (consumed) break
            }
        }
        return consumed
    }

    fun onActivityDestroy() {
        for (i in 0 until viewPager.childCount) {
            val pageView = viewPager.getChildAt(i)
            if (pageView is PageView) {
                pageView.onDestroy()
            }
        }
    }

    fun resumePages() {
        for (i in 0 until viewPager.childCount) {
            val pageView = viewPager.getChildAt(i)
            if (pageView is PageView) {
                pageView.onResume()
            }
        }
    }

    fun pausePages() {
        for (i in 0 until viewPager.childCount) {
            val pageView = viewPager.getChildAt(i)
            if (pageView is PageView) {
                pageView.onPause()
            }
        }
    }

    fun getPageViewList(): List<PageView> {
        // Builds a new list on each call, so later changes to the pager's children do not alter a
        // list already returned.
        val pageList = ArrayList<PageView>()
        for (i in 0 until viewPager.childCount) {
            val pageView = viewPager.getChildAt(i)
            if (pageView is PageView) {
                pageList.add(pageView)
            }
        }
        return pageList
    }

}
