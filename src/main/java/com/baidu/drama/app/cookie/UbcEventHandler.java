/*
 * Handles the "ubc" cloud-control service both ways: buildRequestItem asks for it with the config
 * version kept in UbcPreferences, and processResponse parses the returned service data into a
 * UbcConfig, registers it with the UBCManager service looked up through ServiceManager, and relays
 * the registration result to the cloud-control callback.
 */
package com.baidu.drama.app.cookie;

import android.text.TextUtils;

import com.baidu.pyramid.runtime.service.ServiceManager;
import com.baidu.searchbox.cloudcontrol.CloudControlCallback;
import com.baidu.searchbox.cloudcontrol.data.ServiceRequest;
import com.baidu.searchbox.cloudcontrol.data.ServiceResponse;
import com.baidu.searchbox.cloudcontrol.processor.CloudControlProcessor;
import com.baidu.ubc.ConfigRegisterCallback;
import com.baidu.ubc.UBCManager;
import com.baidu.ubc.UbcConfig;
import com.baidu.ubc.UbcPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UbcEventHandler implements CloudControlProcessor {

    @Override
    public void processResponse(ServiceResponse response, final CloudControlCallback callback) throws JSONException {
        JSONObject feedUbcData = response.getOptionData();
        JSONObject configJson = response.getServiceData();
        // Responses for any other service name are ignored, as is a "ubc" response without service
        // data.
        if (!TextUtils.equals(response.getServiceName(), "ubc")) {
            return;
        }

        if (configJson == null) {
            return;
        }
        // With no option data the version is "0" and switchThreadNow is false; any other value,
        // e.g. "1", makes it true for registerConfig.
        String versionASC = feedUbcData != null ? feedUbcData.optString("version_asc")  : "0";
        boolean switchThreadNow = !"0".equals(versionASC);

        UbcConfig ubcConfig = new UbcConfig("", configJson);
        ubcConfig.parseConfig();

        UBCManager service = (UBCManager) ServiceManager
                .getService(UBCManager.SERVICE_REFERENCE);
        service.registerConfig(ubcConfig, switchThreadNow, new ConfigRegisterCallback() {
            @Override
            public void onRegistered(JSONObject jsonObject) {
                // The callback is reached only when registration yields a non-null JSON object and
                // a callback was given.
                if (jsonObject != null && callback != null) {
                    callback.onResult(jsonObject);
                }
            }
        });
    }

    @Override
    public ServiceRequest buildRequestItem(String serviceName, boolean config, JSONObject cfgParam) {
        // An empty cfgParam object yields no request; a null cfgParam still builds one.
        if (cfgParam != null && cfgParam.length() == 0) {
            return null;
        }

        // Falls back to version "0" when nothing is stored; the request name is "ubc" whatever
        // serviceName is passed.
        String ver = UbcPreferences.getInstance().getString("ubc_cloudconfig_version", "0");

        String name = "ubc";
        return new ServiceRequest(name, ver, null, "");

    }
}
