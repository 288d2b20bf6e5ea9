/*
 * Gives typed access to playback state kept in a shared, possibly null, string-keyed map. Each
 * property reads one key, checks its type and falls back to a default when the map is null, the
 * key is missing or the value has another type. The stored PlayRecord also backs lastEpisodeId,
 * playerStatus and videoType. Setters write straight into the map and do nothing when it is null.
 */
package com.baidu.drama.app.detail.playrecord

import com.baidu.drama.app.detail.entity.PlayerStatus
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.minivideo.widget.pager.PageDataSource

/**
 * Defines Drama playback related status. It provides easy access to the status and playback
 * objects.
 */
class PlaybackStore(private val values: MutableMap<String, Any?>?) {

    /**
     * Indicates that current shared view status
     */
    var sharedViewStatus: Int
        get() = getIntValue("SharedViewStatus") ?: 1
        set(value) {
            values?.put("SharedViewStatus", value)
        }

    /**
     * When the key is absent the getter returns a new PlayRecord without storing it, so changes to
     * that object are lost unless it is assigned back through this setter.
     */
    var playRecord: PlayRecord
        get() = values?.get("DramaPlayRecord") as? PlayRecord ?: PlayRecord()
        set(playRecord) {
            values?.put("DramaPlayRecord", playRecord)
        }

    var isFirstJump:Boolean
        get() = values?.get("IsFirstJump") as? Boolean?: false
        set(value) {
            values?.put("IsFirstJump", value)
        }

    val lastEpisodeId: String
        get() = playRecord.lastEpisodeId.orEmpty()

    var playerStatus: PlayerStatus
        get() = playRecord.playerStatus ?: PlayerStatus.NONE
        set(value) {
            // Reads the record, sets the status on it and stores it back, so a record created by
            // the getter is saved into the map.
            playRecord = playRecord.also { it.playerStatus = value }
        }

    val videoType: VideoType
        get() = playRecord.videoType

    var videoSwitchType: Int
        get() = getIntValue("VideoSwitchType") ?: -1
        set(value) {
            values?.put("VideoSwitchType", value)
        }
    var linearContainerDataSource: PageDataSource?
        get() {
            val result = values?.get("LinearContainerDataSource")
            return if (result is PageDataSource) result else null
        }
        set(value) {
            // A null value is ignored, so this entry cannot be cleared through the setter; the
            // same holds for staffEntity.
            if (value != null){
                values?.put("LinearContainerDataSource", value) }
        }

    var staffEntity:StaffList?
        get() {
            val result = values?.get("StaffEntity")
            return if (result is StaffList) result else null
        }
        set(value) {
            if (value!=null){
                values?.put("StaffEntity",value)
            }
        }

    /**
     * Returns null for any value that is not an Int, such as a Long, so callers fall back to their
     * default.
     */
    private fun getIntValue(key: String): Int? {
        val result = values?.get(key)
        return if (result is Int) result else null
    }
}
