/*
 * Lists the three kinds of reported item; toStringValue gives the tag ReportBatch writes as item
 * type and log-params item type.
 */
package com.baidu.drama.app.popular.ubc;

public enum ReportType {
    REPORT_TYPE_DRAMA("drama"),
    REPORT_TYPE_EPISODE("episode"),
    REPORT_TYPE_VIDEO("video");

    private String stateValueString = null;

    private ReportType(String stateString) {
        this.stateValueString = stateString;
    }

    public String toStringValue() {
        return this.stateValueString;
    }

}
