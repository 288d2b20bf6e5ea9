// Stand-in for the UBC log SDK's callback that answers a config registration.
package com.baidu.ubc;

import org.json.JSONObject;

public interface ConfigRegisterCallback {
    void onRegistered(JSONObject result);
}
