/*
 * Tracks which pages are resumed so it can tell when the whole app comes back from the background.
 * On such a return it resets the UbcLog session after 30 minutes away, or the LogVisit visit id
 * after 5 seconds away. It is a lazily created singleton, and each resume needs a pause for the
 * same name, or the page stays in the map and later returns are missed.
 */
package com.baidu.drama.app.applog;

import android.app.Activity;
import android.content.Context;

import com.baidu.drama.app.AppMonitor;
import com.baidu.hao123.framework.data.BaseData;

import common.log.LogVisit;
import common.log.UbcLog;

import java.util.HashMap;

public class MyAppState extends BaseData {

    private static MyAppState _instance;
    private static final long serialVersionUID = -7241192966157773123L;
    /**
     * Maps each page name to its resume time; an empty map means no tracked page is currently
     * resumed.
     */
    private HashMap<String, Long> pages;
    /**
     * Time of the latest pause; 0 means there is no pending return, and the > 100000 check treats
     * it as unset.
     */
    private long pauseTime = 0;

    private MyAppState() {
        pages = new HashMap<>();
    }

    public static MyAppState get() {
        if (_instance == null) {
            synchronized (MyAppState.class) {
                if (_instance == null) {
                    _instance = new MyAppState();
                }
            }
        }
        return _instance;
    }

    public void resume(String pageName) {
        long resumeTime = System.currentTimeMillis();
        if (pages.size() < 1) {
            if (pauseTime > 100000 && AppMonitor.getInstance().getSwanAppReady() == false) { // 所有页面都已暂停过，app 从后台回到前台
                // Example: paused at T and resumed at T + 40 min, with the session stamp also
                // older than 1,800,000 ms, the session is reset; the visit id resets once both
                // gaps pass 5,000 ms.
                if (resumeTime - pauseTime > 30 * 60 * 1000 && (resumeTime - UbcLog.getSessionId()) > 30 * 60 * 1000) {
                    // 超过半小时，重置会话时间
                    UbcLog.resetSessionTime();
                }
                if (resumeTime - pauseTime > 5 * 1000 && (resumeTime - LogVisit.getVisitId()) > 5 * 1000) {
                    LogVisit.resetVisitId();
                }
                pauseTime = 0;
            }
        }
        // Cleared on every resume, so a true value affects only the first resume after it is set.
        AppMonitor.getInstance().setSwanAppReady(false);
        pages.put(pageName, resumeTime);
    }

    /**
     * Activities are keyed by getLocalClassName and PageNameProvider contexts by their own name;
     * any other context is ignored.
     */
    public void resume(Context ctx) {
        if (ctx instanceof Activity) {
            resume(((Activity) ctx).getLocalClassName());
        } else if (ctx instanceof MyAppState.PageNameProvider) {
            resume(((MyAppState.PageNameProvider) ctx).getPageName());
        }
    }

    public void pause(String pageName) {
        pages.remove(pageName);
        // Recorded even when the name was not tracked.
        pauseTime = System.currentTimeMillis();
    }


    public void pause(Context ctx) {
        if (ctx instanceof Activity) {
            pause(((Activity) ctx).getLocalClassName());
        } else if (ctx instanceof MyAppState.PageNameProvider) {
            pause(((MyAppState.PageNameProvider) ctx).getPageName());
        }
    }

    public interface PageNameProvider {
        public String getPageName();
    }
}
