// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): builds a
// service's request and handles its response.
package com.baidu.searchbox.cloudcontrol.processor;

import com.baidu.searchbox.cloudcontrol.CloudControlCallback;
import com.baidu.searchbox.cloudcontrol.data.ServiceRequest;
import com.baidu.searchbox.cloudcontrol.data.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public interface CloudControlProcessor {

    void processResponse(ServiceResponse response, CloudControlCallback callback) throws JSONException;

    ServiceRequest buildRequestItem(String serviceName, boolean config, JSONObject cfgParam);
}
