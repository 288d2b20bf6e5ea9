/*
 * Turns a list response into Danmaku entries and builds a Barrage for one entry when asked.
 */
package com.baidu.drama.app.detail.danmaku.model

import android.content.Context
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.android.BarrageContext
import com.baidu.barrage.source.model.DanmakuData
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.render.createBarrage
import org.json.JSONException
import org.json.JSONObject

class DanmakuListModel : DanmakuData<Danmaku>() {

    /**
     * errno and errmsg are set first. A missing data or list returns early without calling
     * setDataList. A non-object element throws into the catch, so no list is stored for that
     * response.
     */
    override fun parseFromJson(jsonObject: JSONObject) {
        try {
            jsonObject.let {
                this.setErrno(it.optInt("errno"))
                this.setErrmsg(it.optString("errmsg"))
                val data = it.optJSONObject("data") ?: return
                val list = ArrayList<Danmaku>()
                val jsonArray = data.optJSONArray("list") ?: return
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    // The array index becomes the millisecond offset added to playAt.
                    val danmakuItem = Danmaku
                            .parse(item, i) ?: continue
                    list.add(danmakuItem)
                }
                this.setDataList(list)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun createBarrageItem(i: Int, mBarrageContext: BarrageContext): Barrage? {
        // A null list yields null, and an index outside the list throws from get.
        val item = getDataList()?.get(i)
        if (item != null) {
            return createBarrage(BarrageExtEntity((Application.getInstance() as Context), item), mBarrageContext)
        } else {
            return null
        }
    }
}
