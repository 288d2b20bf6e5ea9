/*
 * Records which dramas flagged as gr (is_gr or grType equal to 1) were shown or clicked, and
 * stores them as ImpressionRecord entries in the ImpressionCache singleton. parseGrDramas and
 * collectFromDetail build id-only records, either from a feed JSON response or from one detail
 * object. recordShow and recordClick add timestamped records keyed by the drama's source URL, but
 * only when the cache already holds a feed under that key. restoreLastFeed reloads a list saved
 * per channel in preferences back into the cache.
 */
package com.baidu.drama.app.popular.feedcache

import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.hao123.framework.utils.PreferenceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GrHelper {

    /**
     * Held only in memory by this object and starts at 0 in each process.
     */
    private var feedTimestamp: Long = 0

    fun getFeedTimestamp(): Long = feedTimestamp

    fun setFeedTimestamp(ts:Long){
        feedTimestamp = ts
    }

    /**
     * Keeps only entries whose drama_info has is_gr equal to 1, so entries with is_gr 1, 0 and 1
     * give two records. A missing drama_list gives an empty list, and a non-object element makes
     * getJSONObject throw JSONException.
     */
    @Throws(JSONException::class)
    fun parseGrDramas(jsonObject: JSONObject): ArrayList<ImpressionRecord> {
        val ret = ArrayList<ImpressionRecord>()
        val jsonArray = jsonObject.optJSONArray("drama_list")
        jsonArray?.let {
            val size = jsonArray.length()
            for (i in 0 until size) {
                val jsonDrama = jsonArray.getJSONObject(i)
                val jsonDramaInfo = jsonDrama.optJSONObject("drama_info")
                // The null check only rejects a missing drama_info, because optString returns an
                // empty string when the key is missing.
                val dramaId: String? = jsonDramaInfo?.optString("drama_id")
                val isGr: Int = jsonDramaInfo?.optInt("is_gr", 0) ?: 0
                if (dramaId != null && isGr == 1) {
                    ret.add(ImpressionRecord(dramaId))
                }
            }
        }
        return ret
    }

    /**
     * Returns at most one record. The list is empty when drama is null, has no dramaId, or grType is
     * not 1.
     */
    fun collectFromDetail(drama: DramaDetail?): ArrayList<ImpressionRecord> {
        val ret = ArrayList<ImpressionRecord>()
        drama?.let {
            val dramaId = drama.dramaId
            if (dramaId != null && drama.grType == 1) {
                val rec = ImpressionRecord(dramaId)
                ret.add(rec)
            }
        }
        return ret
    }

    /**
     * Adds a click record (logType 1) only when the source URL and dramaId are non-empty, grType
     * is 1 and the cache already has a feed for that URL. The URL becomes feedKey so that
     * updateRecord can match the record to that feed.
     */
    fun recordClick(drama: DramaDetail?, clickLoc: GrLocalType) {
        val from = drama?.extra?.sourceUrl
        if (from.isNullOrEmpty()) {
            return
        }
        if (drama?.dramaId.isNullOrEmpty()) {
            return
        }
        drama?.let {
            // The !! operators are only reached after the emptiness checks above have confirmed
            // that extra and sourceUrl are non-null.
            if (it.grType == 1 && ImpressionCache.getInstance().hasFeed(drama.extra!!.sourceUrl!!)) {
                val rec = ImpressionRecord()
                rec.feedKey = drama.extra!!.sourceUrl
                rec.clickTimestamp = System.currentTimeMillis()
                rec.clicked = true
                rec.id = drama.dramaId
                // click records use type 1, show records type 0
                rec.logType = 1
                rec.clickLocation = clickLoc.value
                ImpressionCache.getInstance().updateRecord(rec)
            }
        }
    }

    /**
     * Mirrors recordClick under the same conditions, but fills the show fields and uses logType 0.
     */
    fun recordShow(drama: DramaDetail?, showLoc: GrLocalType) {
        val from = drama?.extra?.sourceUrl
        if (from.isNullOrEmpty()) {
            return
        }
        if (drama?.dramaId.isNullOrEmpty()) {
            return
        }
        drama?.let {
            if (it.grType == 1 && ImpressionCache.getInstance().hasFeed(drama.extra!!.sourceUrl!!)) {
                val rec = ImpressionRecord()
                rec.feedKey = drama.extra!!.sourceUrl
                rec.showTimestamp = System.currentTimeMillis()
                rec.shown = true
                rec.id = drama.dramaId
                rec.logType = 0
                rec.showLocation = showLoc.value
                ImpressionCache.getInstance().updateRecord(rec)
            }
        }
    }

    fun restoreLastFeed(channel: String) {
        // the saved list is read once and cleared right away
        var feedContent = PreferenceUtils.getString("last_feed_dramas_$channel")
        // Clearing the value before parsing means that if JSONArray throws, the stored value is
        // already empty and is not read again on the next call.
        PreferenceUtils.putString("last_feed_dramas_$channel", "")
        val records = ArrayList<ImpressionRecord>()
        if (!feedContent.isNullOrEmpty()) {
            val jsonArray = JSONArray(feedContent)
            val size = jsonArray.length()
            for (i in 0 until size) {
                val jsonItem = jsonArray.getJSONObject(i)
                jsonItem?.let {
                    val rec = ImpressionRecord.fromJson(jsonItem)
                    if (rec != null) {
                        // Every restored record is marked as a show record, whatever type it was
                        // saved with.
                        rec.logType = 0
                        records.add(rec)
                    }
                }
            }
            // Reached only for non-empty saved content, so an empty JSON array still adds an empty
            // list for the channel.
            ImpressionCache.getInstance().addFeedList(channel, records)
        }
    }
}
