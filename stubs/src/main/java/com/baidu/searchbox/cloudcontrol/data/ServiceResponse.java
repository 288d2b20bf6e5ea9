// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): one service's
// part of a cloud configuration response. The SDK makes these; no cloud configuration comes here.
package com.baidu.searchbox.cloudcontrol.data;

import org.json.JSONObject;

public class ServiceResponse {
    private String serviceName;
    private JSONObject serviceData;
    private JSONObject optionData;

    public String getServiceName() {
        return serviceName;
    }

    public JSONObject getServiceData() {
        return serviceData;
    }

    public JSONObject getOptionData() {
        return optionData;
    }
}
