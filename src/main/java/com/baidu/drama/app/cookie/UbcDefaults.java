/*
 * Gives UBC fixed defaults: no custom config and a null exclusion list, debug and upload
 * restriction off, and isEventExcluded false for every event id.
 */
package com.baidu.drama.app.cookie;

import com.baidu.ubc.UbcContext;

import java.util.List;

public class UbcDefaults implements UbcContext {

    @Override
    public String getCustomConfig() {
        return null;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isUploadRestricted() {
        return false;
    }

    @Override
    public List<String> getExcludedEventIds() {
        return null;
    }

    @Override
    public boolean isEventExcluded(String eventId) {
        return false;
    }

}
