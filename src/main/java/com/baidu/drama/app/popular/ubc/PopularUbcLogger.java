/*
 * Static helpers that turn popular-page events into UBC log events, plus a timer for how long the
 * hot feed takes to load. Most methods return early on a null PageInfoProvider. Otherwise they
 * build a LogEventBuilder from it, choose an action (click, display, access or read), attach a
 * LogParams extra and send it under an event id. The feed timer keeps one static Flow and a
 * countdown. startFeedFlow must run first, because the other feed methods do nothing while no flow
 * is open. endHotSlot counts down hot-page signals and ends the flow once the count runs out.
 */
package com.baidu.drama.app.popular.ubc;

import android.text.TextUtils;

import com.baidu.android.util.devices.NetWorkUtils;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.drama.app.detail.entity.VideoType;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.popular.entity.template.PopularTemplate;
import com.baidu.ubc.Flow;

import common.log.LogEvent;
import common.log.LogParams;
import common.log.UbcLog;

public class PopularUbcLogger {
    private static String TAG = "PopularAppLog";

    // 热门页 feed 耗时流，及结束流前还需等待的次数（-1 表示未设置）
    private static Flow feedFlow;
    /**
     * endHotSlot ignores every call while this is -1. It is set back to -1 when a flow starts or
     * ends, so a count left from an earlier flow can never end a new one.
     */
    private static int pendingSlotCount = -1;


    /**
     * 子页面点击日志
     */
    public static void logSubpageShow(
            PageInfoProvider pageInfoProvider,
            String subpage) {
        // No provider means no page context to build the event from, so nothing is sent.
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        // Sent as a click with v_name "subpage", and the subpage name goes in the extra, under
        // event 1207.
        builder.asClick().withValue("subpage").withExtra(LogParams.create().withSubpage(subpage)).send("1207");
    }

    /***
     *  首页展示
     * **/
    public static void logPageShow(
            PageInfoProvider pageInfoProvider
            ) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        // Sent as an access event with an empty extra under 1189, the same id that logLoginState
        // uses; the two differ only in item type.
        builder.asAccess().withExtra(LogParams.create()).send("1189");
    }
    /***
     *  首页展示 带登录状态
     * **/
    public static void logLoginState(PageInfoProvider pageInfoProvider) {
        if (pageInfoProvider == null) return;
        // Login state is reported as "1" or "0" in the item type field.
        int isLogin = UserEntity.get().isLogin() ? 1 : 0; //是否登陆
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        builder.asAccess().withItemType(String.valueOf(isLogin)).withExtra(LogParams.create()).send("1189");
    }
    /***
     * "1207":签到点击
     * **/
    public static void logSignInShow(PageInfoProvider pageInfoProvider) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        builder.asClick().withValue("sign_in").withExtra(LogParams.create()).send("1207");
    }

    /***
     *   广告banner展示日志
     * **/
    public static void logAdvertBannerShow(PageInfoProvider pageInfoProvider,
                                           String loc,String url,String bannerId,String logExt) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        // Display and click for the advert banner share v_name "advert_banner" and the same four
        // fields; only the action differs.
        builder.asDisplay().withValue("advert_banner").withExtra(LogParams.create()
                .withPos(loc)
                .withUrl(url)
                .withBannerId(bannerId)
                .withLogExt(logExt)).send("1207");
    }
    /***
     *   首页广告banner点击日志
     * **/
    public static void logAdvertBannerClick(PageInfoProvider pageInfoProvider,
                                           String loc,String url,String bannerId,String logExt) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        builder.asClick().withValue("advert_banner").withExtra(LogParams.create()
                .withPos(loc)
                .withUrl(url)
                .withBannerId(bannerId)
                .withLogExt(logExt)).send("1207");
    }
    /***
     *  短剧card（短剧卡片）更多点击日志：1207上报，v_name：”drama_card_more”
     * **/
     public static void logDramaCardMoreClick(PageInfoProvider pageInfoProvider,
                                              String dramaId) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        // This click has a display counterpart in logDramaCardMoreShow, with the same v_name and
        // drama id.
        builder.asClick().withValue("drama_card_more").withExtra(LogParams.create()
                .withDramaId(dramaId)).send("1207");
    }
    /***
     *  短剧card（短剧卡片）更多点曝光：1207上报，v_name：”drama_card_more”
     * **/
     public static void logDramaCardMoreShow(PageInfoProvider pageInfoProvider,
                                              String dramaId) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        builder.asDisplay().withValue("drama_card_more").withExtra(LogParams.create()
                .withDramaId(dramaId)).send("1207");
    }
    /***
     * 短剧card（短剧卡片）左划／滑动，1207上报; v_name:”drama_left_glide”
     * **/
    public static void logDramaLeftGlideClick(PageInfoProvider pageInfoProvider,
                                             String dramaId) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder =  LogEventBuilder.create(pageInfoProvider);
        builder.asClick().withValue("drama_left_glide").withExtra(LogParams.create()
                .withDramaId(dramaId)).send("1207");
    }


    public static void logHotPageRefresh(String index) {
        LogParams logParams = LogParams.create().withItemType(index);
        // The LogEvent is built directly, without a PageInfoProvider, so the page is fixed to
        // "hot" and the action to "click". The index goes into item type and is sent under 1545,
        // the id logFeedRefresh also uses.
        LogEvent logEvent = new LogEvent("click", "hot", "", "page_refresh", logParams.toJson());
        UbcLog.onEvent("1545", logEvent);
    }
    /***
     * 下拉刷新埋点
     * **/
    public static void logFeedRefresh(PageInfoProvider pageInfoProvider, String index) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        builder.asClick().withValue("feed_refresh").withExtra(LogParams.create().withItemType(index)).send("1545");
    }

    /***
     *  内容点击日志
     * **/
    public static void logDramaItemClick(PageInfoProvider pageInfoProvider,
                                         int pos,
                                         DramaDetail drama) {
        // Column defaults to 0 and extra to "", so every drama item click ends in
        // logDramaItemClickWithExtra.
        logDramaItemClickWithIndex(pageInfoProvider, pos, 0, drama);
    }

    public static void logDramaItemClickWithIndex(PageInfoProvider pageInfoProvider,
                                                  int rowIndex,
                                                  int colIndex,
                                                  DramaDetail drama) {
        logDramaItemClickWithExtra(pageInfoProvider, rowIndex, colIndex, drama, "");
    }

    public static void logDramaItemClickWithExtra(PageInfoProvider pageInfoProvider,
                                                  int rowIndex,
                                                  int colIndex,
                                                  DramaDetail drama,
                                                  String extra) {
        if (pageInfoProvider == null) return;
        // Defaults stay empty, so a null drama still sends an event, with empty ids and an empty
        // log ext.
        String dramaId = "";
        String logExt = "";
        if(drama != null) {
            dramaId = drama.getDramaId();
            logExt = drama.getLogExt();
        }

        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);

        // The drama id fills both item id and mv id. gr_ext holds nested JSON with the log ext and
        // item type, e.g. row 3, column 1 sends pos "3" and column "1".
        LogParams mvParams =LogParams.create()
                .withActionId("clk")
                .withPos(String.valueOf(rowIndex))
                .withColumn(String.valueOf(colIndex))
                .withItemId(dramaId)
                .withItemType(ReportType.REPORT_TYPE_DRAMA.toStringValue())
                .withMvId(dramaId)
                .withGrExt(LogParams.create().withLogext(logExt).withItemType(ReportType.REPORT_TYPE_DRAMA.toStringValue()).toJson());
        // loc is only written for a non-empty extra, so the chained overloads, which pass "",
        // never send it.
        if (!TextUtils.isEmpty(extra)) {
            mvParams.withLoc(extra);
        }
        // A read action under 1500, the same id used for the video and episode clicks below.
        builder.asRead().withExtra(mvParams).send("1500");
    }

    public static void logEpisodeClick(PageInfoProvider pageInfoProvider,
                                    String dramaId,
                                    int pos,
                                    String episodeId,
                                    String logExt) {
        // Column defaults to 0 for callers that lay episodes out in a single column.
        logEpisodeItemClick(pageInfoProvider, dramaId, pos, 0, episodeId, logExt);
    }

    public static void logVideoClick(PageInfoProvider pageInfoProvider,
                                       String dramaId,
                                       DramaEpisode episode,
                                       int column,
                                       String episodePos,
                                       VideoInfo videoInfo) {
        // Any of the three being null drops the event, because the fields below are read from the
        // episode and videoInfo.
        if (pageInfoProvider == null) return;
        if (videoInfo == null) return;
        if (episode == null) return;

        // These params become the nested gr_ext JSON, separate from the top-level fields built
        // next.
        LogParams video_params = LogParams.create()
                .withLogext(videoInfo.getLogExt())
                .withDramaId(dramaId)
                .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue());
        // Episode id is only added when the video type is EPISODE; other video types carry only
        // the drama id.
        if (episode.getVideoType() == VideoType.EPISODE) {
            video_params.withEpisodeId(episode.getEpisodeId());
        }

        // Stays empty when the clarity or its play URL is missing, so a null is never passed as
        // the URL.
        String url = "";
        if(videoInfo.getClarity() != null && videoInfo.getClarity().getPlayUrl() != null) {
            url = videoInfo.getClarity().getPlayUrl();
        }
        // episodePos is used as the item id and the video id as the mv id. The column goes in pos
        // as a string, e.g. column 2 gives "2".
        LogParams logParams =LogParams.create()
                .withActionId("clk")
                .withItemId(episodePos)
                .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                .withDramaId(dramaId)
                .withUrl(url)
                .putField("ctk", videoInfo.getCtk())
                .putField("pvid", videoInfo.getPvid())
                .withMvId(videoInfo.getVid())
                .withGrExt(video_params.toJson())
                .withPos(""+column);

        // The same episode-only rule is repeated for the top-level params, since gr_ext was
        // already serialized above.
        if (episode.getVideoType() == VideoType.EPISODE) {
            logParams.withEpisodeId(episode.getEpisodeId());
        }
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        builder.asRead().withExtra(logParams).send("1500");
    }

    public static void logEpisodeItemClick(PageInfoProvider pageInfoProvider,
                                       String dramaId,
                                       int pos,
                                       int column,
                                       String episodePos,
                                       String logExt) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        // episodePos serves as both item id and mv id; the drama id appears both at top level and
        // inside gr_ext.
        builder.asRead().withExtra(LogParams.create()
                .withActionId("clk")
                .withPos(String.valueOf(pos))
                .withColumn(String.valueOf(column))
                .withItemId(episodePos)
                .withDramaId(dramaId)
                .withItemType(ReportType.REPORT_TYPE_EPISODE.toStringValue())
                .withMvId(episodePos)
                .withGrExt(LogParams.create()
                        .withLogext(logExt)
                        .withDramaId(dramaId)
                        .withItemType(ReportType.REPORT_TYPE_EPISODE.toStringValue())
                        .toJson())).send("1500");
    }

    /***
     * 取消追剧日志
     * **/
    public static void logDramaFollowCancel(PageInfoProvider pageInfoProvider,
                                            String dramaId) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        // Follow cancellation goes to event 1192, not the 1207 used by the card events.
        builder.asClick().withValue("drama_follow_cancel").withExtra(LogParams.create().withDramaId(dramaId)).send("1192");
    }
    /****
     *  短剧卡片日志 1207上报 v_name:drama_card
     * ***/
    public static void logDramaCardShow(PageInfoProvider pageInfoProvider, String dramaId) {
        if (pageInfoProvider == null) return;
        LogEventBuilder builder = LogEventBuilder.create(pageInfoProvider);
        // Sent as a click action with v_name "drama_card" under 1207.
        builder.asClick().withValue("drama_card").withExtra(LogParams.create().withDramaId(dramaId)).send("1207");
    }

    public static Flow startNoticeStayFlow(String index, String subpage){
        LogParams logParams = LogParams.create().withSubpage(subpage);
        // The page field carries the index and the value is "staytime". The caller owns the
        // returned flow and must pass it to endFlow to close it.
        LogEvent logEvent = new LogEvent("notice", index,"", "staytime", logParams.toJson());
        return UbcLog.beginFlow("1191", logEvent);
    }


    public static void endFlow(Flow flow){
        // Ends whatever flow it is given. It does not touch feedFlow or pendingSlotCount.
        UbcLog.endFlow(flow);
    }

    public static void startFeedFlow() {
        // A restart cancels the still-open flow, so each feed load is timed by only one flow at a
        // time.
        if (feedFlow != null) {
            feedFlow.cancel();
        }

        LogEvent feedLogEvent = new LogEvent("perf", "hot", "", "feed_time", LogParams.create().toJson());
        // The network type is captured once, when the flow starts.
        feedLogEvent.setNetwork(NetWorkUtils.getNetworkType().type);
        feedFlow = UbcLog.beginFlow("1305", feedLogEvent);
        // The countdown is cleared, so endHotSlot waits until updateSlotCount sets it for this
        // flow.
        pendingSlotCount = -1;
        // All four slots open together; each is closed later by endSlot with the same name.
        UbcLog.flowStartSlot(feedFlow, "request_start");
        UbcLog.flowStartSlot(feedFlow, "data_return");
        UbcLog.flowStartSlot(feedFlow, "parsing_finish");
        UbcLog.flowStartSlot(feedFlow, "screen_finish");

    }

    public static void endSlot(String slot) {
        // Calls made before startFeedFlow, or after the flow has ended, are ignored.
        if (feedFlow != null) {
            UbcLog.flowEndSlot(feedFlow, slot);
        }
    }

    public static void updateSlotCount(PopularTemplate template) {
        if (feedFlow != null) {

            // A null template means waiting for one hot signal; otherwise the template's view type
            // is used as the number of signals to wait for.
            if (template == null) {
                pendingSlotCount = 1;
            } else {
                pendingSlotCount = template.getViewType();
            }
        }
    }

    // 仅对 "hot" 页计数，计数耗尽时结束 feed 流
    public static void endHotSlot(String pageTag) {
        // The count must be set, a flow must be open and the tag must be exactly "hot"; other
        // pages never change the count.
        if (pendingSlotCount != -1 && feedFlow != null && !TextUtils.isEmpty(pageTag) && "hot".equals(pageTag)) {
            // A count of 1 or less ends the flow; this includes 0 from resetAndEndHotSlot.
            // Example: with a count of 3, the first call leaves 2, the second 1, and the third
            // ends the flow.
            if (pendingSlotCount <= 1) {
                UbcLog.endFlow(feedFlow);
                feedFlow = null;
                pendingSlotCount = -1;
            }

            // Ending the flow sets the count to -1, so this check fails and a single call never
            // both ends and decrements.
            if (pendingSlotCount >1) {
                pendingSlotCount--;
            }
        }
    }

    public static void resetAndEndHotSlot(String pageTag) {
        // Forcing 0 makes this call end the flow if one is open and the tag is "hot". Otherwise
        // the 0 stays until the next hot signal or until startFeedFlow resets it.
        pendingSlotCount = 0;
        endHotSlot(pageTag);
    }

}
