/*
 * Holds one page of EpisodeDetail entries with flags for whether earlier and later pages exist,
 * read through isHasPrevPage and isHasNextPage.
 */
package com.baidu.drama.app.detail.request.model

import com.baidu.drama.app.detail.entity.EpisodeDetail

class MultiEntity(val entityList: List<EpisodeDetail>, private val hasPrevPage: Boolean, private val hasNextPage: Boolean) {
    fun isHasPrevPage(): Boolean {
        return hasPrevPage
    }

    fun isHasNextPage(): Boolean {
        return hasNextPage
    }
}
