/*
 * Opens a UBC flow for each played video and ends it with the number of replays. start opens a
 * flow built by VideoLogReporter once a log provider and video are set. While a flow is open for
 * the same video id, start only counts a cycle. pause and release close the flow through flushLog,
 * which writes cycle_num into the entry's ext before ending it.
 */
package com.baidu.drama.app.detail.player.stats;

import android.text.TextUtils;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.log.VideoLogReporter;
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.ubc.Flow;

import common.log.LogEvent;
import common.log.UbcLog;

import org.json.JSONException;

public class PlayStatsTracker extends AbstractPlayerController {
    private PageInfoProvider logProvider;

    private boolean autoPlay;

    private EpisodeDetail videoInfo;

    private Flow logFlow;
    private LogEvent logEntry;

    private String lastVideoId;

    private int cycleNum;

    public PlayStatsTracker() {
        cycleNum = 0;
        lastVideoId = "";
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVideoInfo(EpisodeDetail videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void start() {
        // While a flow is open, start only counts replays. The same video id increments cycleNum,
        // and a different id ends the open flow, so a new one opens below.
        if (logFlow != null && videoInfo != null) {
            if (!TextUtils.equals(lastVideoId, videoInfo.getVideoInfo().getVid())) {
                flushLog();
            } else {
                cycleNum++;
                return;
            }
        }
        if (logProvider == null || videoInfo == null) {
            return;
        }
        lastVideoId = videoInfo.getVideoInfo().getVid();
        cycleNum = 0;
        // The entry is built with cycleNum 0. The final count is written only when the flow is
        // flushed.
        logEntry = VideoLogReporter.buildPlayTimeNotice(
                logProvider, videoInfo, autoPlay, cycleNum);
        logFlow = UbcLog.beginFlow("1198", logEntry);
    }

    @Override
    public void pause() {
        flushLog();
    }

    @Override
    public void release() {
        flushLog();
    }

    @Override
    public void onCompletion() {
    }

    private void flushLog() {
        if (logFlow != null) {
            try {
                // A failure to write cycle_num is only printed, and the flow is still ended and
                // cleared.
                logEntry.getExt().put("cycle_num", cycleNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UbcLog.endFlowWithValue(logFlow, logEntry);
            // Clearing logFlow makes further flushes do nothing and lets the next start open a new
            // flow.
            logFlow = null;
        }
    }
}
