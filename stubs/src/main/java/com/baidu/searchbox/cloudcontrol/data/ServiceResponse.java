// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): one service's
// part of a cloud configuration response.
package com.baidu.searchbox.cloudcontrol.data;

import org.json.JSONObject;

public class ServiceResponse {
    private final String serviceName;
    private final JSONObject serviceData;
    private final JSONObject optionData;

    public ServiceResponse(String serviceName, JSONObject serviceData, JSONObject optionData) {
        this.serviceName = serviceName;
        this.serviceData = serviceData;
        this.optionData = optionData;
    }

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
