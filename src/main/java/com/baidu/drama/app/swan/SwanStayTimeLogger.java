/*
 * Single shared logger that times a mini-program stay as a UBC flow. startStayTimeFlow opens flow
 * 1556 with a notice event carrying the current session id. endStayTimeFlow closes whichever flow
 * was stored last, so each start should be paired with one end; a second start replaces the stored
 * flow before the first is ended.
 */
package com.baidu.drama.app.swan;

import com.baidu.ubc.Flow;

import common.log.LogStayTime;
import common.log.LogEvent;
import common.log.LogParams;
import common.log.UbcLog;

/**
 * 小程序页面停留时间统计
 */
public class SwanStayTimeLogger {


    private static SwanStayTimeLogger sharedInstance = null;
    private Flow flow;

    public static SwanStayTimeLogger getInstance() {
        if (sharedInstance == null) {
            // Double-checked creation locks on LogStayTime.class rather than on this class.
            synchronized (LogStayTime.class) {
                if (sharedInstance == null) {
                    sharedInstance = new SwanStayTimeLogger();
                }
            }
        }
        return sharedInstance;
    }

    private SwanStayTimeLogger() {
        // private constructor
    }

    public void startStayTimeFlow() {
        LogParams params = LogParams.create().withSid(String.valueOf(UbcLog.getSessionId()));
        flow = UbcLog.beginFlow("1556", new LogEvent("notice", "novel_program", "", "program_time", params.toJson()));
    }

    public void endStayTimeFlow() {
        UbcLog.endFlow(flow);
    }
}
