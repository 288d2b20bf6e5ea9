/*
 * Builds the feed controller and the paged network request for one user's dynamic list.
 * createAdapter wraps its arguments in a DynamicFeed, and createRequest returns a private
 * ApiRequest whose fixed path and three query parameters come straight from its constructor
 * values.
 */
package com.baidu.drama.app.dynamics.data

import android.util.Pair
import com.baidu.drama.app.dynamics.feed.DynamicFeed
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.my.entity.TabConfigInfo
import common.network.mvideo.ApiRequest

class DynamicListProvider {

    companion object Factory {
        fun createAdapter(userKey: String?, isMine: Boolean, tabConfigInfo: TabConfigInfo?): RefreshTask =
            DynamicFeed(userKey, isMine, tabConfigInfo)

        /**
         * lastId is sent as the "cursor" parameter and rn defaults to 10; the constructor takes rn
         * before the cursor, so the argument order differs from this method's.
         */
        fun createRequest(uk: String?, lastId: String?, rn: Int = 10): ApiRequest =
            DynamicListRequest(uk, rn, lastId)

        private class DynamicListRequest(private val uk: String?, private val rn: Int, private val cursor: String?) : ApiRequest {
            override fun getPath(): String = "/user/dynamiclist"

            // A null uk or cursor is still added as a pair, with a null value.
            override fun getParameters(): MutableList<Pair<String, String?>> {
                val params = ArrayList<Pair<String, String?>>()
                params.add(Pair.create("uk", uk))
                params.add(Pair.create("rn", "$rn"))
                params.add(Pair.create("cursor", cursor))

                return params
            }

        }
    }
}
