/*
 * Pages periphery videos for one drama, requesting each batch by drama id, current tail id and
 * page size rather than by page number.
 */
package com.baidu.drama.app.dramadetail.request

import com.baidu.drama.app.popular.loader.AbstractPageLoader
import common.network.mvideo.ApiRequest

class PeripheryDataLoader constructor(private val dramaId: String,
                                      private var tailId: String, listener: AbstractPageLoader.LoaderListener, pageSize: Int)
    : AbstractPageLoader(listener, pageSize) {

    /**
     * A new tail id only takes effect on the next createRequest call.
     */
    fun setTailId(tailId: String) {
        this.tailId = tailId
    }

    override fun createRequest(page: Int, size: Int): ApiRequest {
        return PeripheryVideoRequest.create(dramaId, tailId, pageSize)
    }
}
