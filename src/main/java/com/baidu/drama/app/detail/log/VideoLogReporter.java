/*
 * Builds and sends analytics events for the drama detail player: exposures, clicks, glides,
 * play/pause, seeks, play time and stay time. Most methods gather ids from an EpisodeDetail and
 * page data from a PageInfoProvider into a LogParams or a map, then hand them to LogEventBuilder
 * or DisplayReporter. On the "detail" page, most reports share one prepage/presubpage rule and an
 * entry key from buildEntryKey. Several reports use a status text on the watch info or episode
 * once and then clear it. Stay time is tracked in the static pendingStayTime flow: reportStayTime
 * ends any open flow before starting a new one, and flushStayTime closes it.
 */
package com.baidu.drama.app.detail.log;

import android.text.TextUtils;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.StatusTexts;
import com.baidu.drama.app.detail.entity.StoryNode;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.drama.app.detail.entity.VideoType;
import com.baidu.drama.app.popular.feedcache.GrHelper;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.ReportType;
import com.baidu.minivideo.widget.pager.PagerState;
import com.baidu.ubc.Flow;

import common.log.LogEvent;
import common.log.LogParams;
import common.log.UbcLog;

import java.util.HashMap;
import java.util.Map;

public class VideoLogReporter {

    // Open stay-time flow started by reportStayTime and ended by flushStayTime
    public static Flow pendingStayTime;

    /**
     * Queues a drama exposure with DisplayReporter, tagged GrLocalType.DETAIL_LOC, at position
     * index. It skips a null scrollInfo or detail, and orientation 2, which resolveLocation labels
     * "left_right". Any exception inside, for example from a null page, is printed and swallowed,
     * so no exposure is queued.
     */
    public static void reportGrExposure(PagerState.ScrollInfo scrollInfo,
                                        EpisodeDetail detail, PageInfoProvider page, int index, boolean disableCloudControl, String opentype) {
        if (scrollInfo == null || detail == null) {
            return;
        }
        if (scrollInfo.getOrientation() == 2) {
            return;
        }
        try {
            Map<String, Object> extraMap = new HashMap<>();

            // Prepage rule shared by most reports: when disableCloudControl is false, prepage is
            // forced to "detail" with an empty presubpage; when it is true, the provider's values
            // pass through. The entry key always uses the provider's prepage and presubpage,
            // whichever branch ran.
            if ("detail".equals(page.getPage())) {
                if (!disableCloudControl) {
                    extraMap.put("prepage", "detail");
                    extraMap.put("presubpage", "");
                } else {
                    extraMap.put("prepage", page.getPrepage());
                    extraMap.put("presubpage", page.getPresubpage());
                }
                String entryKey = "0";
                if (!TextUtils.isEmpty(opentype)) {
                    entryKey = opentype;
                }
                // Example: prepage "feed", presubpage empty and opentype null give the key
                // "feed-0-0"; with opentype "3" it becomes "feed-0-3".
                extraMap.put("entry", buildEntryKey(page.getPrepage(), page.getPresubpage(), entryKey));

            }
            DisplayReporter.getReportByPage(page.getPage(), page.getSubpage(), true)
                    .addDramaReport(detail.getDramaInfo(),index, extraMap, GrLocalType.DETAIL_LOC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a drama click under event id "1500" and then records the click with GrHelper. The skip
     * rules match reportGrExposure: null scrollInfo or detail, or orientation 2.
     */
    public static void reportGrClick(PagerState.ScrollInfo scrollInfo,
                                     EpisodeDetail detail, PageInfoProvider page, int index, boolean disableCloudControl, String opentype) {
        if (scrollInfo == null || detail == null) {
            return;
        }
        if (scrollInfo.getOrientation() == 2) {
            return;
        }
        try {
            String dramaId = "";
            String feedContext = "";
            // Without drama info, both the item id and the logext stay empty strings, and the
            // event is still sent.
            if (detail.getDramaInfo() != null) {
                dramaId = detail.getDramaInfo().getDramaId();
                feedContext = detail.getDramaInfo().getLogExt();
            }
            // grExt is a nested JSON string that carries the feed logext and the item type inside
            // the outer params.
            LogParams gr = LogParams.create()
                    .withActionId("clk")
                    .withItemId(dramaId)
                    .withItemType("drama")
                    .withMvId(dramaId)
                    .withGrExt(LogParams.create().withLogext(feedContext).withItemType("drama").toJson())
                    .withPos(index + "");
            if ("detail".equals(page.getPage())) {
                if (!disableCloudControl) {
                    gr.withPrepage("detail");
                    gr.withPresubpage("");
                } else {
                    gr.withPrepage(page.getPrepage());
                    gr.withPresubpage(page.getPresubpage());
                }
                String entryKey = "0";
                if (!TextUtils.isEmpty(opentype)) {
                    entryKey = opentype;
                }
                gr.withEntry(buildEntryKey(page.getPrepage(), page.getPresubpage(), entryKey));

            }
            LogEventBuilder.create(page)
                    .asRead()
                    .withExtra(gr)
                    .send("1500");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the click is recorded even when building or sending the
        // log event threw.
        if (detail.getDramaInfo() != null) {
            GrHelper.INSTANCE.recordClick(detail.getDramaInfo(), GrLocalType.DETAIL_LOC);
        }
    }

    /**
     * Queues an episode-series exposure under the given loc. Its entry key prefers the watch
     * info's play text over opentype.
     */
    public static void reportSeriesShow(EpisodeDetail detail, PageInfoProvider page, int index, String loc, boolean disableCloudControl, String opentype) {
        if (detail == null) {
            return;
        }

        try {
            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("loc", loc);
            if ("detail".equals(page.getPage())) {
                if (!disableCloudControl) {
                    extraMap.put("prepage", "detail");
                    extraMap.put("presubpage", "");
                } else {
                    extraMap.put("prepage", page.getPrepage());
                    extraMap.put("presubpage", page.getPresubpage());
                }
                String entryKey = "0";
                // The play text is used once: after it becomes the entry key it is cleared on the
                // shared watch info, so the next report for the same detail falls back to opentype
                // or "0". A null watch info throws here and is swallowed, so nothing is reported.
                if (detail.getWatchInfo().getStatusTexts() != null && !TextUtils.isEmpty(detail.getWatchInfo().getStatusTexts().getPlayText())) {
                    entryKey = detail.getWatchInfo().getStatusTexts().getPlayText();
                    StatusTexts info = detail.getWatchInfo().getStatusTexts();
                    info.setPlayText("");
                    detail.getWatchInfo().setStatusTexts(info);
                }else if(!TextUtils.isEmpty(opentype)){
                    entryKey = opentype;
                }
                extraMap.put("entry", buildEntryKey(page.getPrepage(), page.getPresubpage(), entryKey));
            }
            // Exposures go through DisplayReporter rather than being sent directly.
            DisplayReporter.getReportByPage(page.getPage(), page.getSubpage(), true).addEpisodeReportWithExtras(detail.getWatchInfo(), index, extraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an episode click under "1500", with the location taken from resolveLocation. There is
     * no null guard: a null drama or page throws inside the try and is only printed.
     */
    public static void reportVideoClick(PagerState.ScrollInfo scrollInfo,
                                        DramaEpisode drama, PageInfoProvider page, int index, int scrollType, boolean disableCloudControl, String opentype) {
        try {

            LogParams videoClick = LogParams.create()
                    .withActionId("clk")
                    .withItemId(drama.getEpisodeId())
                    .withItemType(ReportType.REPORT_TYPE_EPISODE.toStringValue())
                    .withPos(index + "")
                    .withMvId(drama.getEpisodeId())
                    .withGrExt(LogParams.create().withLogext(drama.getLogExt()).withDramaId(drama.getDramaId()).withItemType(ReportType.REPORT_TYPE_EPISODE.toStringValue()).toJson())
                    .withDramaId(drama.getDramaId());

            if ("detail".equals(page.getPage())) {
                if (!disableCloudControl) {
                    videoClick.withPrepage("detail");
                    videoClick.withPresubpage("");
                } else {
                    videoClick.withPrepage(page.getPrepage());
                    videoClick.withPresubpage(page.getPresubpage());
                }
                String entryKey = "0";
                // Uses the episode's pause text once as the entry key and then clears it on the
                // episode object itself.
                if (drama.getStatusTexts() != null && !TextUtils.isEmpty(drama.getStatusTexts().getPauseText())) {
                    entryKey = drama.getStatusTexts().getPauseText();
                    StatusTexts info = drama.getStatusTexts();
                    info.setPauseText("");
                    drama.setStatusTexts(info);
                }else if(!TextUtils.isEmpty(opentype)){
                    entryKey = opentype;
                }
                videoClick.withEntry(buildEntryKey(page.getPrepage(), page.getPresubpage(), entryKey));

            }
            // A null scrollInfo works only when scrollType is 3. Otherwise resolveLocation throws,
            // and the surrounding catch drops the event.
            String locParam = resolveLocation(scrollInfo, scrollType);
            videoClick.withLoc(locParam);
            LogEventBuilder.create(page)
                    .asRead()
                    .withExtra(videoClick)
                    .send("1500");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a video exposure through DisplayReporter.addVideoReport. Its entry key prefers the
     * watch info's next text, which is cleared after use.
     */
    public static void reportVideoEntry(EpisodeDetail detail, PageInfoProvider pageInfoProvider, int index, boolean disableCloudControl, String opentype) {
        if (detail == null) {
            return;
        }
        try {
            Map<String, Object> extraMap = new HashMap<>();

            if ("detail".equals(pageInfoProvider.getPage())) {
                if (!disableCloudControl) {
                    extraMap.put("prepage", "detail");
                    extraMap.put("presubpage", "");
                } else {
                    extraMap.put("prepage", pageInfoProvider.getPrepage());
                    extraMap.put("presubpage", pageInfoProvider.getPresubpage());
                }
                String entryKey = "0";
                // The next text is used once: after it is read, it is set to empty on the shared
                // status texts.
                if (detail.getWatchInfo().getStatusTexts() != null && !TextUtils.isEmpty(detail.getWatchInfo().getStatusTexts().getNextText())) {
                    entryKey = detail.getWatchInfo().getStatusTexts().getNextText();
                    StatusTexts entryInfo = detail.getWatchInfo().getStatusTexts();
                    entryInfo.setNextText("");
                    detail.getWatchInfo().setStatusTexts(entryInfo);
                }else if(!TextUtils.isEmpty(opentype)){
                    entryKey = opentype;
                }
                extraMap.put("entry", buildEntryKey(pageInfoProvider.getPrepage(), pageInfoProvider.getPresubpage(), entryKey));
            }
            DisplayReporter.getReportByPage(pageInfoProvider.getPage(), pageInfoProvider.getSubpage(), true).addVideoReport(detail.getWatchInfo(), detail.getVideoInfo(), index, extraMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a video click under "1500". Unlike the exposure and drama-click methods, it does not
     * skip orientation 2; a horizontal settle is logged with loc "left_right".
     */
    public static void reportVideoClick(PagerState.ScrollInfo scrollInfo,
                                        EpisodeDetail detail, PageInfoProvider page, int index, int scrollType, boolean disableCloudControl, String opentype) {
        if (scrollInfo == null || detail == null) {
            return;
        }
        try {
            String locParam = resolveLocation(scrollInfo, scrollType);

            VideoInfo videoInfo = detail.getVideoInfo();
            LogParams videoClick = LogParams.create()
                    .withActionId("clk")
                    .withItemId(videoInfo.getVid())
                    .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                    .withDramaId(detail.getDramaInfo().getDramaId())
                    .withUrl(videoInfo.getClarity() == null ? "" : videoInfo.getClarity().getPlayUrl())
                    .putField("ctk", videoInfo.getCtk())
                    .putField("pvid", videoInfo.getPvid())
                    .withPos(index + "")
                    .withMvId(videoInfo.getVid())
                    .withLoc(locParam);
            // EPISODE videos get a node id, a top-level episode id and a grExt that includes the
            // episode id. PERIPHERY videos get a grExt without the episode id. Any other type gets
            // no grExt at all.
            if (detail.getVideoType() == VideoType.EPISODE) {
                StoryNode storyNode = detail.getEpisode();
                // Falls back to the watch info's first node id when the story node is missing or
                // has an empty id.
                String nodeId = (storyNode == null || TextUtils.isEmpty(storyNode.getNodeId())) ? detail.getWatchInfo().getFirstNodeId() : storyNode.getNodeId();
                videoClick.putField("node_id", nodeId);
                videoClick.withEpisodeId(detail.getWatchInfo().getEpisodeId());
                videoClick.withGrExt(LogParams.create().withLogext(videoInfo.getLogExt()).withDramaId(detail.getDramaInfo().getDramaId()).withEpisodeId(detail.getWatchInfo().getEpisodeId()).withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue()).toJson());
            } else if (detail.getVideoType() == VideoType.PERIPHERY) {
                videoClick.withGrExt(LogParams.create().withLogext(videoInfo.getLogExt()).withDramaId(detail.getDramaInfo().getDramaId()).withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue()).toJson());

            }
            if ("detail".equals(page.getPage())) {
                if (!disableCloudControl) {
                    videoClick.withPrepage("detail");
                    videoClick.withPresubpage("");
                } else {
                    videoClick.withPrepage(page.getPrepage());
                    videoClick.withPresubpage(page.getPresubpage());
                }
                String entryKey = "0";
                // The replay text is used once as the entry key and then cleared on the shared
                // watch info.
                if (detail.getWatchInfo().getStatusTexts() != null && !TextUtils.isEmpty(detail.getWatchInfo().getStatusTexts().getReplayText())) {
                    entryKey = detail.getWatchInfo().getStatusTexts().getReplayText();
                    StatusTexts info = detail.getWatchInfo().getStatusTexts();
                    info.setReplayText("");
                    detail.getWatchInfo().setStatusTexts(info);
                }else if(!TextUtils.isEmpty(opentype)){
                    entryKey = opentype;
                }
                videoClick.withEntry(buildEntryKey(page.getPrepage(), page.getPresubpage(), entryKey));

            }
            LogEventBuilder.create(page)
                    .asRead()
                    .withExtra(videoClick)
                    .send("1500");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the scroll state to a loc string. Example: scrollType 3 always gives "inter". If the
     * pager is not settling, 4 gives "panel", 5 gives "panel_trivia" and anything else gives
     * "auto". If it is settling, orientation 1 gives "up_down" and orientation 2 gives
     * "left_right".
     */
    private static String resolveLocation(PagerState.ScrollInfo scrollInfo, int scrollType) {
        String locParam = "";
        if (scrollType == 3) {
            locParam = "inter";
        } else {
            if (!scrollInfo.isSettling()) {
                if (scrollType == 4) {
                    locParam = "panel";
                } else if (scrollType == 5) {
                    locParam = "panel_trivia";
                } else {
                    locParam = "auto";
                }
            } else {
                // A settling scroll with an orientation other than 1 or 2 leaves the result empty.
                if (scrollInfo.getOrientation() == 1) {
                    locParam = "up_down";
                } else if (scrollInfo.getOrientation() == 2) {
                    locParam = "left_right";
                }
            }
        }
        return locParam;
    }

    /**
     * Sends a glide click under event id "1202" for an enabled layout transition. It returns early
     * on null inputs or when video or watch info is missing.
     */
    public static void reportGlide(PagerState.LayoutState layoutState, PageInfoProvider pageInfo, EpisodeDetail detail) {
        if (layoutState == null || detail == null || pageInfo == null) {
            return;
        }
        if (detail.getVideoInfo() == null || detail.getWatchInfo() == null) {
            return;
        }
        if (!layoutState.isEnabled()) {
            return;
        }
        LogParams logParams = LogParams.create()
                .withVid(detail.getVideoInfo().getVid())
                .withDramaId(detail.getWatchInfo().getDramaId())
                .withEpisodeId(detail.getWatchInfo().getEpisodeId());

        String value = "";
        // Transition types 3 to 6 map to left, right, up and down glides. Any other type leaves
        // the value empty, but the event is still sent.
        switch (layoutState.getTransitionType()) {
            case 3: {
                value = "left_glide";
                break;
            }
            case 4: {
                value = "right_glide";
                break;
            }
            case 5: {
                value = "up_glide";
                break;
            }
            case 6: {
                value = "down_glide";
                break;
            }
        }
        // There is no try block here, so an exception from the builder reaches the caller.
        LogEventBuilder.create(pageInfo)
                .asClick()
                .withExtra(logParams)
                .withValue(value)
                .send("1202");
    }

    /**
     * Builds, but does not send, a "notice"/"playtime" LogEvent whose ext holds the params as
     * JSON. cycleNum is passed through as "cycle_num".
     */
    public static LogEvent buildPlayTimeNotice(PageInfoProvider pageInfo,
                                               EpisodeDetail detail, boolean disableCloudControl, int cycleNum) {
        if (pageInfo == null || detail == null || detail.getDramaInfo() == null
                || detail.getWatchInfo() == null || detail.getVideoInfo() == null) {
            // On missing input it returns a blank LogEvent rather than null, so callers get an
            // event with no type, value, page or ext set.
            return new LogEvent();
        }

        LogEvent logEvent = new LogEvent();
        logEvent.setType("notice");
        logEvent.setValue("playtime");
        logEvent.setPage(pageInfo.getPage());

        VideoInfo videoInfo = detail.getVideoInfo();
        String clarity = videoInfo.getClarity() == null ? "" : videoInfo.getClarity().getPlayUrl();

        // "vtime" and "video_duration" are both filled from getDuration, and "pos" is always
        // empty. The grExt always includes the episode id, whatever the video type.
        LogParams playTimeNotice = LogParams.create()
                .withVid(detail.getVideoInfo().getVid())
                .withDramaId(detail.getDramaInfo().getDramaId())
                .withUrl(clarity)
                .putField("vtime", detail.getVideoInfo().getDuration())
                .putField("ctk", videoInfo.getCtk())
                .putField("cycle_num", cycleNum).putField("pvid", videoInfo.getPvid())
                .putField("video_duration", videoInfo.getDuration())
                .putField("pos", "")
                .withMvId(detail.getVideoInfo().getVid())
                .withSubpage(pageInfo.getSubpage())
                .withGrExt(LogParams.create().withLogext(detail.getVideoInfo().getLogExt()).withDramaId(detail.getDramaInfo().getDramaId()).withEpisodeId(detail.getWatchInfo().getEpisodeId()).withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue()).toJson());
        // The top-level episode id is added only for EPISODE videos.
        if (detail.getVideoType() == VideoType.EPISODE) {
            playTimeNotice.withEpisodeId(detail.getWatchInfo().getEpisodeId());
        }

        if ("detail".equals(pageInfo.getPage())) {
            if (!disableCloudControl) {
                playTimeNotice.withPrepage("detail");
                playTimeNotice.withPresubpage("");
            } else {
                playTimeNotice.withPrepage(pageInfo.getPrepage());
                playTimeNotice.withPresubpage(pageInfo.getPresubpage());
            }
            // The entry key here never uses status texts or opentype, so its last part is always
            // "0". Example: prepage "feed" with an empty presubpage gives "feed-0-0".
            String entryKey = "0";
            playTimeNotice.withEntry(buildEntryKey(pageInfo.getPrepage(), pageInfo.getPresubpage(), entryKey));
        }
        // The params are serialized into the event at this point; later changes to playTimeNotice
        // would not reach the returned event.
        logEvent.setExt(playTimeNotice.toJson());

        return logEvent;
    }

    // 弹幕UBC
    public static void reportBarrageInput(PageInfoProvider pageInfo, EpisodeDetail episodeDetail) {
        // No barrage-input display is logged while the danmaku switch is off, even with valid
        // input.
        if (!DanmakuConfig.isDanmakuSwitchOn()) {
            return;
        }
        // All three nested parts must be present, because each supplies one id to the extra
        // params.
        if (pageInfo == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(pageInfo)
                .asDisplay()
                .withValue("barrage_input")
                .withExtra(new LogParams().withVid(episodeDetail.getVideoInfo().getVid())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId())
                        .withDramaId(episodeDetail.getDramaInfo().getDramaId()))
                .send("1293");
    }

    /**
     * Sends a "single_screen" click under "1207"; the caller's type string is put into the
     * item-type field.
     */
    public static void reportSingleScreen(PageInfoProvider pageInfoProvider, EpisodeDetail episodeDetail, String type) {
        if (pageInfoProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(pageInfoProvider)
                .asClick()
                .withExtra(LogParams.create().withVid(episodeDetail.getVideoInfo().getVid())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId())
                        .withDramaId(episodeDetail.getDramaInfo().getDramaId())
                        .withItemType(type))
                .withValue("single_screen")
                .send("1207");
    }

    /**
     * screenMode 1 gives loc "default"; every other value gives "immersion". The
     * disableCloudControl flag is forwarded as is to reportPlayPauseClick.
     */
    public static void reportScreenMode(PageInfoProvider pageInfoProvider, int screenMode, boolean disableCloudControl, boolean isDoubleClick) {
        if (pageInfoProvider == null) {
            return;
        }
        String loc = screenMode == 1 ? "default" : "immersion";
        reportPlayPauseClick(pageInfoProvider, loc, disableCloudControl, isDoubleClick);
    }

    public static void reportPlayPauseClick(PageInfoProvider pageInfoProvider, String loc, boolean disableCloudControl, boolean isDoubleClick) {
        // The flag chooses the event value: true logs "to_pause" and false logs "to_play". The
        // click kind goes into the item-type field, for example "double_click".
        String type = disableCloudControl ? "to_pause" : "to_play";
        String pos = isDoubleClick ? "double_click" : "single_click";
        // There is no null check on the provider in this method; only reportScreenMode guards it
        // before calling.
        LogEventBuilder.create(pageInfoProvider)
                .asClick()
                .withExtra(LogParams.create().withLoc(loc).withItemType(pos))
                .withValue(type)
                .send("1207");
    }

    /**
     * Sends a "play_progress" click under "1207" with the drama, episode and video ids. It returns
     * early on any missing part.
     */
    public static void reportPlayProgress(PageInfoProvider pageProvider, EpisodeDetail episodeDetail) {
        if (pageProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(pageProvider)
                .asClick()
                .withValue("play_progress")
                .withExtra(LogParams.create().withDramaId(episodeDetail.getDramaInfo().getDramaId())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId())
                        .withVid(episodeDetail.getVideoInfo().getVid()))
                .send("1207");
    }

    /**
     * Same shape as reportPlayProgress, with the value "auto_immersion".
     */
    public static void reportAutoImmersion(PageInfoProvider pageProvider, EpisodeDetail episodeDetail) {
        if (pageProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(pageProvider)
                .asClick()
                .withValue("auto_immersion")
                .withExtra(LogParams.create().withDramaId(episodeDetail.getDramaInfo().getDramaId())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId())
                        .withVid(episodeDetail.getVideoInfo().getVid()))
                .send("1207");
    }

    // Joins the three parts with "-", empty parts become "0"
    private static String buildEntryKey(String prepage, String presubpage, String subpage) {
        if (TextUtils.isEmpty(prepage)) prepage = "0";
        if (TextUtils.isEmpty(presubpage)) presubpage = "0";
        if (TextUtils.isEmpty(subpage)) subpage = "0";
        // Example: ("detail", "", null) gives "detail-0-0". TextUtils.isEmpty treats null and ""
        // alike.
        return prepage + "-" + presubpage + "-" + subpage;
    }

    /**
     * isFastForward is a boxed Boolean, so a null value throws when it is unboxed. There is no try
     * block, so that exception reaches the caller.
     */
    public static void reportQuickSeek(PageInfoProvider pageProvider, EpisodeDetail episodeDetail, Boolean isFastForward) {
        if (pageProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        String value = isFastForward ? "quick_forward" : "quick_back";
        LogEventBuilder.create(pageProvider)
                .asClick()
                .withValue(value)
                .withExtra(LogParams.create().withVid(episodeDetail.getVideoInfo().getVid())
                        .withDramaId(episodeDetail.getDramaInfo().getDramaId())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId()))
                .send("1207");
    }

    /**
     * Starts a stay-time flow under event id "1215" for a forward or backward seek. The flow stays
     * open in pendingStayTime until flushStayTime or the next call ends it.
     */
    public static void reportStayTime(PageInfoProvider pageProvider, EpisodeDetail episodeDetail, boolean isFastForward) {
        if (pageProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            // Invalid input ends any open flow, so the next flushStayTime ends nothing.
            flushStayTime();
            return;
        }
        // Unlike reportQuickSeek, this takes a primitive boolean, so null cannot reach it.
        String value = isFastForward ? "forward_staytime" : "back_staytime";
        LogParams logParams = LogParams.create().withVid(episodeDetail.getVideoInfo().getVid())
                .withDramaId(episodeDetail.getDramaInfo().getDramaId())
                .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId());

        // A new call ends the flow pendingStayTime held before replacing it.
        flushStayTime();
        // The flow's LogEvent is a "notice" carrying the current page, an empty third field, the
        // staytime value and the ids as JSON.
        pendingStayTime = UbcLog.beginFlow("1215", new LogEvent("notice", pageProvider.getPage(), "", value, logParams.toJson()));
    }

    /**
     * Ends the open flow and clears the field, so a second call in a row does nothing. Because the
     * field is static, only one stay-time flow is ever tracked at a time.
     */
    public static void flushStayTime() {
        if (pendingStayTime != null) {
            UbcLog.endFlow(pendingStayTime);
            pendingStayTime = null;
        }
    }

    /**
     * Sends a "play_percentage" click with the video, drama and episode ids under event id "1544",
     * which differs from the "1207" used by the other player clicks.
     */
    public static void reportPlayPercentage(PageInfoProvider pageProvider, EpisodeDetail episodeDetail) {
        if (pageProvider == null || episodeDetail == null || episodeDetail.getDramaInfo() == null
                || episodeDetail.getWatchInfo() == null || episodeDetail.getVideoInfo() == null) {
            return;
        }
        LogEventBuilder.create(pageProvider)
                .asClick()
                .withValue("play_percentage")
                .withExtra(LogParams.create().withVid(episodeDetail.getVideoInfo().getVid())
                        .withDramaId(episodeDetail.getDramaInfo().getDramaId())
                        .withEpisodeId(episodeDetail.getWatchInfo().getEpisodeId()))
                .send("1544");
    }

}
