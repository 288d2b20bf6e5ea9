/*
 * Sends analytics events for the drama detail page through static companion functions. Most
 * reporters return early on a null pageInfo. They then build a click, display, access or read
 * event with a value and LogParams extras and pass a numeric string to send. Several different
 * actions share the string 1207 and differ only by value and item type. Stay time is tracked as a
 * UBC flow: reportStayTime begins it and stores it in currentFlow, and endFlow closes it, so they
 * must be called in that order. Recommendation exposures go through DisplayReporter, and
 * recommendation clicks are also recorded with GrHelper.
 */
package com.baidu.drama.app.detail.log

import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DetailResponse
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.ReportType
import com.baidu.ubc.Flow
import common.log.LogParams
import common.log.LogEvent
import common.log.UbcLog

class DetailLogReporter {

    companion object {
        // Stay-time flow started by reportStayTime and closed by endFlow
        private var currentFlow: Flow? = null

        /**
         * Click with value "share", carrying the subpage and drama id.
         */
        fun reportShare(pageInfo: PageInfoProvider?, dramaId: String?) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withExtra(LogParams.create()
                            .withSubpage(pageInfo.subpage)
                            .withDramaId(dramaId)
                    )
                    .withValue("share")
                    .send("1195")
        }

        /**
         * Access event that carries only the subpage and sets no value.
         */
        fun reportComment(pageInfo: PageInfoProvider?) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asAccess()
                    .withExtra(LogParams.create()
                            .withSubpage(pageInfo.subpage)
                    )
                    .send("1189")
        }

        /**
         * Despite the name, this sends a display event for the follow control; the click itself is
         * logged by reportFollowToggle.
         */
        fun reportFollow(pageInfo: PageInfoProvider?, dramaId: String?) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asDisplay()
                    .withValue("drama_follow")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withSubpage(pageInfo.subpage)
                    )
                    .send("1207")
        }

        /**
         * Click on the score control; item type is my_score when isMyScore is true, otherwise
         * no_score.
         */
        fun reportScore(pageInfo: PageInfoProvider?, dramaId: String?, isMyScore: Boolean) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("score_control")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withItemType(if (isMyScore) "my_score" else "no_score")
                    )
                    .send("1207")
        }

        /**
         * Display counterpart of reportScore, with the same value and extras.
         */
        fun reportScoreFromDetail(pageInfo: PageInfoProvider?, dramaId: String?, isMyScore: Boolean) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asDisplay()
                    .withValue("score_control")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withItemType(if (isMyScore) "my_score" else "no_score")
                    )
                    .send("1207")
        }

        /**
         * Click on the novel guide, carrying both the book id and the drama id.
         */
        fun reportNovelGuide(pageInfo: PageInfoProvider?, bookId: String?, dramaId: String?) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("novel_guide")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withBookId(bookId)
                    )
                    .send("1207")
        }

        /**
         * Display counterpart of reportNovelGuide, with the same extras.
         */
        fun reportNovelGuideExpose(pageInfo: PageInfoProvider?, bookId: String?, dramaId: String?) {
            if (pageInfo == null) {
                return
            }
            LogEventBuilder.create(pageInfo)
                    .asDisplay()
                    .withValue("novel_guide")
                    .withExtra(LogParams.create()
                            .withDramaId(dramaId)
                            .withBookId(bookId)
                    )
                    .send("1207")
        }

        /**
         * Unlike the other reporters it does not stop on a null pageInfo; page and subpage are
         * then sent as null.
         */
        fun reportStayTime(pageInfo: PageInfoProvider?) {
            val params = LogParams.create()
                    .withSubpage(pageInfo?.subpage)
            val event = LogEvent("notice", pageInfo?.page, "", "staytime", params.toJson())
            currentFlow = UbcLog.beginFlow("1215", event)
        }

        /**
         * Does nothing if reportStayTime has never run.
         */
        fun endFlow() {
            currentFlow?.let {
                UbcLog.endFlow(it)
            }
        }

        /**
         * name is recorded through withName alongside the drama id and subpage, under the same
         * string as reportShare.
         */
        fun reportShareTo(pageInfo: PageInfoProvider?, name: String?, dramaId: String?) {
            if (pageInfo == null) {
                return
            }
            val params = LogParams.create().withDramaId(dramaId)
            params.withName(name).withSubpage(pageInfo.subpage)
            LogEventBuilder.create(pageInfo)
                    .asClick()
                    .withValue("shareto")
                    .withExtra(params)
                    .send("1195")
        }

        /**
         * isFollow equal to 1 logs drama_follow_cancel under 1192; null or any other value, such
         * as 0, logs drama_follow under 1190.
         */
        fun reportFollowToggle(pageInfo: PageInfoProvider?, dramaId: String?, isFollow: Int?) {
            if (pageInfo == null) {
                return
            }
            if (isFollow != null && isFollow == 1) {
                LogEventBuilder.create(pageInfo)
                        .asClick()
                        .withValue("drama_follow_cancel")
                        .withExtra(LogParams.create()
                                .withDramaId(dramaId)
                                .withSubpage(pageInfo.subpage)
                        )
                        .send("1192")
            } else {
                LogEventBuilder.create(pageInfo)
                        .asClick()
                        .withValue("drama_follow")
                        .withExtra(LogParams.create()
                                .withDramaId(dramaId)
                                .withSubpage(pageInfo.subpage)
                        )
                        .send("1190")
            }
        }

        /**
         * Missing page fields become empty strings in the extra map. index is passed through as
         * the position. Exceptions from DisplayReporter are printed and swallowed.
         */
        fun reportRecommendExposure(pageInfo: PageInfoProvider?, episodeItem: DramaDetail?, index: Int) {
            try {
                val params = HashMap<String, Any>()
                val pageSubpage = pageInfo?.subpage ?: ""
                params["subpage"] = pageSubpage
                val pagePrepage = pageInfo?.prepage ?: ""
                params["prepage"] = pagePrepage
                val pagePresubpage = pageInfo?.presubpage ?: ""
                params["presubpage"] = pagePresubpage
                DisplayReporter.getReportByPage(pageInfo?.page, pageInfo?.subpage, true)
                        .addDramaReport(episodeItem, index, params, GrLocalType.END_RECOMMEND_LOC)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A null episodeItem returns before any logging, so GrHelper is not called either.
         */
        fun reportRecommendClick(pageInfo: PageInfoProvider?, index: Int, episodeItem: DetailResponse?) {
            episodeItem ?: return
            try {
                // pos is index turned into a string, e.g. 3 becomes "3". Item id and mv id both
                // take the drama id. The gr extra nests logExt and the drama report type as a JSON
                // string.
                val tempItem = LogParams.create()
                        .withActionId("clk")
                        .withItemId(episodeItem.dramaInfo?.dramaId)
                        .withItemType("drama")
                        .withPos("" + index)
                        .withSubpage(pageInfo?.subpage)
                        .withPrepage(pageInfo?.prepage)
                        .withPresubpage(pageInfo?.presubpage)
                        .withMvId(episodeItem.dramaInfo?.dramaId)
                        .withGrExt(LogParams.create()
                                .withLogext(episodeItem.dramaInfo?.logExt)
                                .withItemType(ReportType.REPORT_TYPE_DRAMA.toStringValue())
                                .toJson()
                        )
                LogEventBuilder.create(pageInfo)
                        .asRead()
                        .withExtra(tempItem)
                        .send("1500")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Sits outside the try, so the click is still recorded when building or sending the
            // log event threw.
            GrHelper.recordClick(episodeItem.dramaInfo, GrLocalType.END_RECOMMEND_LOC)
        }
    }
}
