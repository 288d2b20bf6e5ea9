/*
 * Names the recommend main-feed request: a fixed path with no parameters.
 */
package com.baidu.drama.app.recommend.feed

import android.util.Pair
import common.network.mvideo.ApiRequest

class RecommendFeedRequest : ApiRequest {

    override fun getPath() = "recommend/mainFeed"

    override fun getParameters() = ArrayList<Pair<String, String>>()
}
