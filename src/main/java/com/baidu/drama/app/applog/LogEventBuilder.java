/*
 * Builds one UbcLog event in fluent style. Type, value, id and item type go straight into a
 * LogEvent. Page context from the PageInfoProvider and any extra params are merged only when send
 * is called, so the provider is read at send time.
 */
package com.baidu.drama.app.applog;

import android.text.TextUtils;

import common.log.LogEvent;
import common.log.LogParams;
import common.log.UbcLog;

import org.json.JSONException;

public class LogEventBuilder {

    private LogEvent logEntry;
    private String mSource;
    private PageInfoProvider pageInfo;
    private LogParams extras;

    private LogEventBuilder(PageInfoProvider pageInfo) {
        logEntry = new LogEvent();
        this.pageInfo = pageInfo;
    }

    public static LogEventBuilder create(PageInfoProvider pageInfo) {
        return new LogEventBuilder(pageInfo);
    }

    /**
     * Each as* method overwrites the type, so only the last one called takes effect.
     */
    public LogEventBuilder asRead() {
        logEntry.setType("read");
        return this;
    }

    public LogEventBuilder asAccess() {
        logEntry.setType("access");
        return this;
    }

    public LogEventBuilder asDisplay() {
        logEntry.setType("display");
        return this;
    }

    public LogEventBuilder asClick() {
        logEntry.setType("click");
        return this;
    }

    public LogEventBuilder asNotice() {
        logEntry.setType("notice");
        return this;
    }

    public LogEventBuilder asAction() {
        logEntry.setType("action");
        return this;
    }

    public LogEventBuilder asPerf() {
        logEntry.setType("perf");
        return this;
    }

    public LogEventBuilder withValue(String value) {
        logEntry.setValue(value);
        return this;
    }

    /**
     * The id is stored through setNetwork.
     */
    public LogEventBuilder withPageId(String id) {
        logEntry.setNetwork(id);
        return this;
    }

    public LogEventBuilder withItemType(String item_type) {
        try {
            // A JSONException is only printed and the builder is still returned, so the event goes
            // out without item_type.
            logEntry.put("item_type", item_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public LogEventBuilder withExtra(LogParams params) {
        // Replaces any earlier extras. Keys already present in them win over the provider's values
        // in fillContext.
        extras = params;
        return this;
    }

    public void send(String eventId) {
        fillContext();
        UbcLog.onEvent(eventId, logEntry);
    }

    private void fillContext() {
        // Page is always set, even when empty, while source and the three extras below are added
        // only when non-empty.
        logEntry.setPage(pageInfo.getPage());
        if (!TextUtils.isEmpty(pageInfo.getSource())) {
            logEntry.setSource(pageInfo.getSource());
        }

        // Without extras, a fresh LogParams is made so that the ext field is always set.
        if (extras == null) {
            extras = LogParams.create();
        }

        if (!TextUtils.isEmpty(pageInfo.getPrepage()) && !extras.contains("prepage")) {
            extras.withPrepage(pageInfo.getPrepage());
        }

        if (!TextUtils.isEmpty(pageInfo.getSubpage()) && !extras.contains("subpage")) {
            extras.withSubpage(pageInfo.getSubpage());
        }

        if (!TextUtils.isEmpty(pageInfo.getPresubpage()) && !extras.contains("presubpage")) {
            extras.withPresubpage(pageInfo.getPresubpage());
        }

        logEntry.setExt(extras.toJson());
    }
}
