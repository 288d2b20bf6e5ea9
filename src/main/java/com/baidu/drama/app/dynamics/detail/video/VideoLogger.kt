/*
 * Builds and sends analytics events for the video detail page through LogEventBuilder, all called
 * on the Reporter companion. Each report method returns without sending when any required argument
 * is null. It then tags the event with the PageInfoProvider page, an item id, a fixed value string
 * and an event id. buildPlayTimeEvent instead returns a LogEvent for the caller to send, and
 * SegmentJoiner formats the entry path used by reportPlayStart.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.text.TextUtils
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import common.log.LogEvent
import common.log.LogParams

class VideoLogger {
    companion object Reporter {
        object SegmentJoiner {
            /**
             * Null and empty segments are both written as "0", so the joined string always has one
             * field per segment.
             */
            private fun getJoinText(segment: String?): String {
                return if (TextUtils.isEmpty(segment)) "0" else segment as String
            }

            /**
             * For example, join("a", "", "b") gives "a-0-b", and a call with no segments returns
             * an empty string.
             */
            fun join(vararg segments: String?): String {
                return segments.map { getJoinText(it) }.joinToString("-")
            }
        }

        /**
         * isPause picks the value and isDoubleClick the item type, so one event id covers four
         * cases. A double tap that pauses, for example, sends to_pause with double_click. Play
         * progress and author clicks also use 1207 and differ only by value.
         */
        fun reportPlayClick(pageType: PageInfoProvider?, vid: String?, isPause: Boolean, isDoubleClick: Boolean) {
            if (vid == null || pageType == null) {
                return
            }
            val type = if (isPause) "to_pause" else "to_play"
            val itemType = if (isDoubleClick) "double_click" else "single_click"
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams.create().withItemId(vid).withItemType(itemType))
                    .withValue(type)
                    .send("1207")
        }

        fun reportUpvote(pageType: PageInfoProvider?, video: DynamicDetailEntity?, isLiking: Boolean) {
            if (pageType == null || video == null) {
                return
            }
            val value: String
            val id: String
            // Liking and unliking are sent under different event ids. The item id comes from
            // video.vid, which is not null-checked.
            if (isLiking) {
                value = "upvote"
                id = "1199"
            } else {
                value = "upvote_cancel"
                id = "1200"
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().putField("item_id", video.vid))
                    .withValue(value)
                    .send(id)
        }

        fun reportPlayProgress(pageType: PageInfoProvider?, vid: String?) {
            if (vid == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid))
                    .withValue("play_progress")
                    .send("1207")
        }

        fun reportAuthorClick(pageType: PageInfoProvider?, topicId: String?) {
            if (topicId == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(topicId))
                    .withValue("author")
                    .send("1207")
        }

        fun reportShare(pageType: PageInfoProvider?, vid: String?) {
            if (vid == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid))
                    .withValue("share")
                    .send("1195")
        }

        /**
         * Also requires shareTo, which is sent as the name field beside the item id.
         */
        fun reportShareTo(pageType: PageInfoProvider?, vid: String?, shareTo: String?) {
            if (vid == null || pageType == null || shareTo == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid).withName(shareTo))
                    .withValue("shareto")
                    .send("1195")
        }

        /**
         * topicId goes into the item id field.
         */
        fun reportFollow(pageType: PageInfoProvider?, topicId: String?) {
            if (topicId == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(topicId))
                    .withValue("follow")
                    .send("1193")
        }

        fun reportComment(pageType: PageInfoProvider?, vid: String?) {
            if (vid == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid))
                    .withValue("comment")
                    .send("1196")
        }

        /**
         * Switch, input and send events share event id 1293 and are told apart by value. The
         * switch event also carries to_open or to_close as its item type.
         */
        fun reportBarrageSwitch(pageType: PageInfoProvider?, vid: String?, isOpen: Boolean) {
            if (vid == null || pageType == null) {
                return
            }
            val type = if (isOpen) "to_open" else "to_close"
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid).withItemType(type))
                    .withValue("barrage_switch")
                    .send("1293")
        }

        fun reportBarrageInput(pageType: PageInfoProvider?, vid: String?) {
            if (vid == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid))
                    .withValue("barrage_input")
                    .send("1293")
        }

        fun reportBarrageSend(pageType: PageInfoProvider?, vid: String?) {
            if (vid == null || pageType == null) {
                return
            }
            LogEventBuilder.create(pageType)
                    .asClick()
                    .withExtra(LogParams().withItemId(vid))
                    .withValue("barrage_send")
                    .send("1293")
        }

        /**
         * Returns an empty LogEvent rather than null when the page, the entity or its video info
         * is missing, so callers always get an event object. playTime is recorded as cycle_num.
         */
        fun buildPlayTimeEvent(pageInfo: PageInfoProvider?, video: DynamicDetailEntity?, playTime: Int): LogEvent {
            if (pageInfo != null && video != null && video.video != null) {
                val event = LogEvent()
                event.type = "notice"
                event.value = "playtime"
                event.page = pageInfo.page
                // videotype joins cover and subtype with an underscore: cover "v" and subtype 2
                // give "v_2", and a null cover is written as the text null.
                val extra = LogParams.create()
                        .withVid(video.vid)
                        .withUrl(video.video?.clarity?.playUrl)
                        .putField("vtime", video.video?.duration)
                        .putField("ctk", video.video?.ctk)
                        .putField("cycle_num", playTime)
                        .putField("pvid", video.video?.pvid)
                        .putField("videotype", video.cover + "_" + video.subtype)
                event.ext = extra.toJson()
                return event
            }
            return LogEvent()
        }

        fun reportPlayStart(pageInfo: PageInfoProvider?, video: DynamicDetailEntity?) {
            if (pageInfo == null || video == null) {
                return
            }
            // Unlike the click reports, this is an action event. It checks only the page and the
            // entity, so absent video details go out as nulls. The entry joins prepage, presubpage
            // and "0": prepage "feed" with an empty presubpage gives "feed-0-0".
            LogEventBuilder.create(pageInfo)
                    .asAction()
                    .withExtra(LogParams().withVid(video.vid)
                            .putField("drama_play", 0)
                            .putField("episode_play", 0)
                            .putField("trivia_play", 0)
                            .putField("video_play", 1)
                            .putField("videotype", video.cover + "_" + video.subtype)
                            .withCtk(video.video?.ctk)
                            .withPvid(video.video?.pvid)
                            .withUrl(video.video?.clarity?.playUrl)
                            .withPrepage(pageInfo.prepage)
                            .withPresubpage(pageInfo.presubpage)
                            .withEntry(VideoLogger.Reporter.SegmentJoiner.join(pageInfo.prepage, pageInfo.presubpage, "0"))
                    )
                    .withValue("playstart")
                    .send("1197")
        }
    }
}
