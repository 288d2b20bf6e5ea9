// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): one service's
// part of a cloud configuration request.
package com.baidu.searchbox.cloudcontrol.data;

import org.json.JSONObject;

public class ServiceRequest {
    /** No cloud configuration is requested here, so the parts are not kept. */
    public ServiceRequest(String serviceName, String version, JSONObject filter, String extra) {
    }
}
