// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): told the
// result of a processed cloud configuration.
package com.baidu.searchbox.cloudcontrol;

import org.json.JSONObject;

public interface CloudControlCallback {
    void onResult(JSONObject result);
}
