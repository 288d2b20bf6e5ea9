/*
 * Reports whether a data source's provider holds at least one page model; null at any level counts
 * as none.
 */
package com.baidu.drama.app.detail.view.selector

import com.baidu.minivideo.widget.pager.PageDataSource

/**
 * pages的非空判断
 */
internal object PagesNonEmptyChecker {
    fun hasPages(ds: PageDataSource?): Boolean {
        return (ds?.provider?.pageModels?.size ?: 0) > 0
    }
}
