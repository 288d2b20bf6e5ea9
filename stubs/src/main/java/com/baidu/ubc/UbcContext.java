// Stand-in for the UBC log SDK's host settings, which the host app implements.
package com.baidu.ubc;

import java.util.List;

public interface UbcContext {
    String getCustomConfig();

    boolean isDebugEnabled();

    boolean isUploadRestricted();

    List<String> getExcludedEventIds();

    boolean isEventExcluded(String eventId);
}
