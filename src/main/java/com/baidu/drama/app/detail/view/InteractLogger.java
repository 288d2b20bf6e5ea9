/*
 * Turns callbacks from the bottom interaction bar into analytics events. Most callbacks pass an
 * EpisodeDetail to one of the private log helpers, which pull the video id, drama id and episode
 * id and send a click or display event through LogEventBuilder under a numeric event id. Page
 * context for these events comes from logProvider, so setLogProvider must be called before any
 * callback that logs. Praise results are also posted to the default EventBus and to
 * commentEventSink. Comment stay time is measured with a UBC flow that onCommentSwitched starts
 * and onDanmakuToggle ends.
 */
package com.baidu.drama.app.detail.view;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.refresh.event.CountSubscriber;
import com.baidu.drama.app.refresh.event.FlagSubscriber;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.EngagementCounts;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.StoryNode;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.ubc.Flow;
import common.log.LogEvent;
import common.log.LogParams;
import common.log.UbcLog;
import common.share.social.SharePlatform;
import org.greenrobot.eventbus.EventBus;

public class InteractLogger implements BottomInteractContainerLayout.InteractListener {

    private FlagSubscriber commentEventSink = new FlagSubscriber() {
        @Override
        public void handle(FlagEvent event) {

        }
    };

    private CountSubscriber eventSink = new CountSubscriber() {
        @Override
        public void handle(CountEvent event) {

        }
    };

    /**
     * Open comment stay-time flow; set only when onCommentSwitched gets isPraise false, and kept
     * after it is ended.
     */
    private Flow stayTimeFlow;

    /**
     * Source of page, prepage, subpage and presubpage; every logging path reads it without a null
     * check.
     */
    private PageInfoProvider logProvider;

    @Override
    public void onCommentRequested(EpisodeDetail episodeDetail, boolean flag) {
        logAction(episodeDetail, "comment", "1196");
    }

    @Override
    public void onPraiseClicked(EpisodeDetail episodeDetail, boolean isPraise, boolean isDoubleClick) {
        logUpvote(episodeDetail, isPraise, isDoubleClick);
    }

    @Override
    public void onPraiseRequestSuccess(EpisodeDetail episodeDetail, boolean isPraise) {
        // Without drama info nothing is posted at all, since the EventBus post needs the drama id.
        if (episodeDetail == null || episodeDetail.getDramaInfo() == null) {
            return;
        }
        // Posts a DetailParam with first argument 4, the drama id and the new praise state before
        // the watch-info checks, so it goes out even when no like count is available.
        EventBus.getDefault().post(new DetailParam(4, episodeDetail.getDramaInfo().getDramaId(), isPraise));

        if (episodeDetail.getWatchInfo() == null) {
            return;
        }
        if (episodeDetail.getWatchInfo().getInteractInfo() == null) {
            return;
        }

        // The like count defaults to 0 and is read from the interact info, which the returns above
        // have already found non-null.
        int count = 0;
        if (episodeDetail.getWatchInfo() != null) {
            if (episodeDetail.getWatchInfo().getInteractInfo() != null) {
                EngagementCounts engagementCounts = episodeDetail.getWatchInfo().getInteractInfo();
                if (engagementCounts != null) {
                    count = engagementCounts.getLikeCount();
                }
            }
        }
        // Hands the watch-info id, the praise state and the like count to commentEventSink.
        commentEventSink.post(new FlagSubscriber.FlagEvent(episodeDetail.getWatchInfoId(), isPraise, count));
    }

    @Override
    public void onTip(String watchInfoId, int likeCount) {
        // Forwards the id and like count unchanged to eventSink as a CountEvent.
        eventSink.post(new CountSubscriber.CountEvent(watchInfoId, likeCount));
    }

    @Override
    public void onShareShow() {

    }

    @Override
    public void onVideoChanged(EpisodeDetail episodeDetail) {
        logAction(episodeDetail, "comment_like", "1201");
    }

    @Override
    public void onIdChanged(String id) {
    }

    @Override
    public void onCommentSwitched(EpisodeDetail episodeDetail, boolean isPraise) {
        // The panel display is logged on every switch; a stay-time flow also begins only when
        // isPraise is false.
        logPanel(episodeDetail, "comment_panel");

        if (!isPraise) {
            // A notice event named comment_staytime that carries the page context in its ext JSON;
            // it becomes the payload of the flow started below.
            LogEvent event = new LogEvent();
            event.setValue("comment_staytime");
            event.setType("notice");
            event.setPage(logProvider.getPage());

            LogParams params = LogParams.create();
            params.withPrepage(logProvider.getPrepage())
                    .withSubpage(logProvider.getSubpage())
                    .withPresubpage(logProvider.getPresubpage());

            event.setExt(params.toJson());

            // Opens flow 1215 and keeps its handle so onDanmakuToggle can end it.
            stayTimeFlow = UbcLog.beginFlow("1215", event);
        }
    }

    @Override
    public void onDanmakuToggle(boolean isMainThread) {
        // Ends the flow only for a call with isMainThread false, and only after a flow has been
        // started.
        if (!isMainThread && stayTimeFlow != null) {
            UbcLog.endFlow(stayTimeFlow);
        }
    }

    @Override
    public void onDanmakuVisible(boolean visible) {

    }

    @Override
    public void onShareDismiss() {

    }

    @Override
    public void onShareClick(EpisodeDetail episodeDetail) {
        logAction(episodeDetail, "share", "1195");
    }

    @Override
    public void onShareTo(int index, String source, EpisodeDetail reportData) {
        // The share index is turned into a platform name, which becomes the name parameter of the
        // shareto event.
        String channel = SharePlatform.getPlatformName(index);
        logShare(index, channel, reportData);
    }

    @Override
    public void onDetailLoaded(EpisodeDetail episodeDetail) {
        logAction(episodeDetail, "comment_submit", "1196");
    }

    @Override
    public void onInteractReady() {
        logFinishBuoy();
    }

    @Override
    public void onCollectChanged(EpisodeDetail episodeDetail, boolean collected) {
    }

    @Override
    public void onPraiseStatusChanged(EpisodeDetail episodeDetail, boolean isPraised) {
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    /**
     * Chooses the event from the praise state passed in: true gives upvote_cancel under 1200 and
     * false gives upvote under 1199. The trigger is double_click for a double tap, else btn_click.
     * Example: praise false with special true logs upvote, item type double_click, under 1199.
     */
    private void logUpvote(EpisodeDetail data, boolean praise, boolean special) {
        String value;
        String ubcValue;
        String trigger = (special) ? "double_click" : "btn_click";
        if (praise) {
            value = "upvote_cancel";
            ubcValue = "1200";
        } else {
            value = "upvote";
            ubcValue = "1199";
        }

        // vid stays empty when the episode or its play info is missing; drama info and watch info
        // must be non-null for the calls below.
        String vid = "";
        if (data == null) {
            return;
        }
        StoryNode storyNode = data.getEpisode();
        if (storyNode != null) {
            VideoInfo videoInfo = storyNode.getPlayInfo();
            if (videoInfo != null) {
                vid = videoInfo.getVid();
            }
        }
        String dramaId = data.getDramaInfo().getDramaId();
        String episodeId = data.getWatchInfo().getEpisodeId();
        LogParams params = LogParams.create()
                .withItemType(trigger)
                .withVid(vid)
                .withDramaId(dramaId)
                .withEpisodeId(episodeId);

        LogEventBuilder.create(logProvider)
                .asClick()
                .withValue(value)
                .withExtra(params)
                .send(ubcValue);
    }

    /**
     * Shared click logger: actionType becomes the event value and statId the id passed to send,
     * with the same vid, drama and episode fields as logUpvote.
     */
    private void logAction(EpisodeDetail episodeDetail, String actionType, String statId) {
        String vId = "";
        if (episodeDetail == null) {
            return;
        }
        StoryNode storyNode = episodeDetail.getEpisode();
        if (storyNode != null) {
            VideoInfo videoInfo = storyNode.getPlayInfo();
            if (videoInfo != null) {
                vId = videoInfo.getVid();
            }
        }
        String dramaId = episodeDetail.getDramaInfo().getDramaId();
        String watchId = episodeDetail.getWatchInfo().getEpisodeId();
        LogParams params = LogParams.create()
                .withVid(vId)
                .withDramaId(dramaId)
                .withEpisodeId(watchId);

        LogEventBuilder.create(logProvider)
                .asClick()
                .withValue(actionType)
                .withExtra(params)
                .send(statId);
    }

    /**
     * Takes the same fields as logAction but sends a display event under 1207.
     */
    private void logPanel(EpisodeDetail episodeDetail, String value) {
        if (episodeDetail == null) {
            return;
        }

        String vId = "";
        StoryNode storyNode = episodeDetail.getEpisode();
        if (storyNode != null) {
            VideoInfo videoInfo = storyNode.getPlayInfo();
            if (videoInfo != null) {
                vId = videoInfo.getVid();
            }
        }
        String dramaId = episodeDetail.getDramaInfo().getDramaId();
        String watchId = episodeDetail.getWatchInfo().getEpisodeId();
        LogParams params = LogParams.create()
                .withVid(vId)
                .withDramaId(dramaId)
                .withEpisodeId(watchId);

        LogEventBuilder.create(logProvider)
                .asDisplay()
                .withValue(value)
                .withExtra(params)
                .send("1207");
    }

    private void logShare(int shareType, String shareChannel, EpisodeDetail episodeDetail) {
        String vId = "";
        if (episodeDetail == null) {
            return;
        }
        StoryNode storyNode = episodeDetail.getEpisode();
        if (storyNode != null) {
            VideoInfo videoInfo = storyNode.getPlayInfo();
            if (videoInfo != null) {
                vId = videoInfo.getVid();
            }
        }
        String dramaId = episodeDetail.getDramaInfo().getDramaId();
        String watchId = episodeDetail.getWatchInfo().getEpisodeId();
        LogParams params = LogParams.create()
                .withVid(vId)
                .withDramaId(dramaId)
                .withEpisodeId(watchId);
        // Adds the channel name and an empty loc to the usual three fields.
        params.withName(shareChannel).withLoc("");

        LogEventBuilder.create(logProvider)
                .asClick()
                .withValue("shareto")
                .withExtra(params)
                .send("1195");
    }

    /**
     * Sends a finish_buoy click with page context only and no extra params, under 1207.
     */
    private void logFinishBuoy() {
        LogEventBuilder.create(logProvider)
                .asClick()
                .withValue("finish_buoy")
                .send("1207");
    }
}
