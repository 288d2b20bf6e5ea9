/*
 * Hands out one shared ReportBatch per page and subpage from a static map keyed by the two names
 * joined, and sends finished display payloads to UbcLog as "show" events. Callers get a batch
 * through getReportByPage or getReport, queue items on it, and drop it with removeReport. The
 * autoSubmit argument only matters when a new batch is created; a cached batch comes back
 * unchanged.
 */
package com.baidu.drama.app.popular.ubc;

import android.text.TextUtils;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.hao123.framework.utils.LogUtils;
import common.log.LogEvent;
import common.log.UbcLog;

import java.util.HashMap;

import org.json.JSONObject;

public class DisplayReporter {

    private static String TAG = "DramaDisplayReport";

    // one report batch per page + subpage
    private static HashMap<String, ReportBatch> reportCache = new HashMap<String, ReportBatch>();

    /**
     * Wraps the two names in a minimal PageInfoProvider whose other getters return null.
     */
    public static ReportBatch getReportByPage(String page, String subpage, boolean autoSubmit) {
        return getReport(createPageInfo(page, subpage), autoSubmit);
    }

    public static ReportBatch getReport(PageInfoProvider pageInfo, boolean autoSubmit) {
        if (reportCache == null) {
            reportCache = new HashMap<String, ReportBatch>();
        }

        String page = "";
        String subpage = "";

        // A null pageInfo leaves both names empty, giving key "", which matches a batch built from
        // null because its getters return "".
        if (pageInfo != null) {
            page = pageInfo.getPage();
            subpage = pageInfo.getSubpage();
        }

        String key = combineKey(page, subpage);
        ReportBatch report = reportCache.get(key);
        // Plain joining can collide: page "ab" with subpage "c" and page "a" with subpage "bc"
        // both give key "abc", so the stored batch's own names are compared and a mismatch
        // replaces the entry.
        if (report == null
                || !TextUtils.equals(page, report.getPage())
                || !TextUtils.equals(subpage, report.getSubpage())) {
            report = new ReportBatch(pageInfo, autoSubmit);
            reportCache.put(key, report);
        }
        return report;
    }

    /**
     * Called by ReportBatch from an IO thread with one assembled chunk; the event is also written
     * to the debug log.
     */
    static void logShow(String page, JSONObject params) {
        LogEvent event = new LogEvent("show", page, "", "", params);
        UbcLog.onEvent("1499", event);
        LogUtils.d(TAG, event.toString());
    }

    private static String combineKey(String page, String subpage) {
        return page + subpage;
    }

    private static PageInfoProvider createPageInfo(final String pageName,
                                                   final String subpageName) {
        return new PageInfoProvider() {

            @Override
            public String getSubpage() {
                return subpageName;
            }

            @Override
            public String getSource() {
                return null;
            }

            @Override
            public String getPresubpage() {
                return null;
            }

            @Override
            public String getPrepage() {
                return null;
            }

            @Override
            public String getPage() {
                return pageName;
            }
        };
    }

    /**
     * The next getReport for this page then builds a fresh batch; null does nothing.
     */
    public static void removeReport(PageInfoProvider pageInfo) {
        if (pageInfo != null) {
            String key = combineKey(pageInfo.getPage(), pageInfo.getSubpage());
            reportCache.remove(key);
        }
    }
}
