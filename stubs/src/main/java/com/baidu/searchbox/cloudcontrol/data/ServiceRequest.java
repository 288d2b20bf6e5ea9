// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): one service's
// part of a cloud configuration request.
package com.baidu.searchbox.cloudcontrol.data;

import org.json.JSONObject;

public class ServiceRequest {
    private final String serviceName;
    private final String version;
    private final JSONObject filter;
    private final String extra;

    public ServiceRequest(String serviceName, String version, JSONObject filter, String extra) {
        this.serviceName = serviceName;
        this.version = version;
        this.filter = filter;
        this.extra = extra;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getVersion() {
        return version;
    }

    public JSONObject getFilter() {
        return filter;
    }

    public String getExtra() {
        return extra;
    }
}
