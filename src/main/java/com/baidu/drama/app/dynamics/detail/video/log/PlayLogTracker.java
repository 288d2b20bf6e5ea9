/*
 * Player controller that reports watch sessions as UBC flows with id 1198. start opens a flow for
 * the current entity, and pause and release close it. While a flow is open, replays of the same
 * vid only raise a loop count, which is written as cycle_num when the flow ends. setLogProvider
 * and setCurrentEntity must both be called before start has any effect.
 */
package com.baidu.drama.app.dynamics.detail.video.log;

import android.text.TextUtils;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dynamics.detail.video.VideoLogger;
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity;
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController;
import com.baidu.ubc.Flow;

import common.log.LogEvent;
import common.log.UbcLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayLogTracker extends AbstractPlayerController {

    private Flow ubcFlow;
    private DynamicDetailEntity currentEntity;
    private String lastEntityId = "";
    private PageInfoProvider logProvider;
    private LogEvent logEntry;
    /**
     * Replays counted since the open flow began; it grows only while ubcFlow is set and is reset
     * to 0 when the flow ends.
     */
    private int cycleNum;

    public final void setLogProvider(PageInfoProvider provider) {
        this.logProvider = provider;
    }

    public final void setCurrentEntity(DynamicDetailEntity entity) {
        currentEntity = entity;
    }

    @Override
    public void start() {
        // Without a provider or an entity there is nothing to log, so no flow is opened.
        if (logProvider == null || currentEntity == null) {
            return;
        }

        // Flow still open: a restart of the same video counts as another loop
        if (ubcFlow != null) {
            // A different vid ends the open flow, and a new flow starts for it below.
            if (!TextUtils.equals(lastEntityId,
                    currentEntity.getVid() == null ? "" : currentEntity.getVid())) {
                flushLog();
            } else {
                cycleNum++;
                return;
            }
        }
        // A null vid is stored as an empty string so that it matches a later null vid. No flow is
        // open at this point, so cycleNum is 0 when the event is built. Example: start on vid A
        // opens a flow, a second start on A makes cycleNum 1, and pause ends the flow with
        // cycle_num 1 and resets the count to 0.
        lastEntityId = currentEntity.getVid() == null ? "" : currentEntity.getVid();
        logEntry = VideoLogger.Reporter.buildPlayTimeEvent(logProvider, currentEntity, cycleNum);
        ubcFlow = UbcLog.beginFlow("1198", logEntry);
    }

    private final void flushLog() {
        if (ubcFlow != null) {
            try {
                JSONObject jsonObject;
                LogEvent logEvent = logEntry;

                if (logEvent != null) {
                    jsonObject = logEvent.getExt();
                    if (jsonObject != null) {
                        jsonObject.put("cycle_num", cycleNum);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            UbcLog.endFlowWithValue(ubcFlow, logEntry);
            ubcFlow = null;
            cycleNum = 0;
        }
    }

    @Override
    public void pause() {
        flushLog();
    }

    @Override
    public void release() {
        flushLog();
    }
}
