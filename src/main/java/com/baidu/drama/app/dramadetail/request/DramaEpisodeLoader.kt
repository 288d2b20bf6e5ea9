/*
 * Pages drama detail data for one drama id, building each page's request from that id and the base
 * loader's pageNum and pageSize.
 */
package com.baidu.drama.app.dramadetail.request

import com.baidu.drama.app.popular.loader.AbstractPageLoader
import common.network.mvideo.ApiRequest

class DramaEpisodeLoader constructor(private val dramaId: String, listener: AbstractPageLoader.LoaderListener, pageSize: Int)
    : AbstractPageLoader(listener, pageSize) {

    override fun createRequest(page: Int, size: Int): ApiRequest {
        return DramaDetailRequest.create(dramaId, pageNum, pageSize)
    }
}
