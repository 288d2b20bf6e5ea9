// Stand-in for the Baidu client-update SDK's callback of an update check.
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    void onCompleted(ClientUpdateInfo info, RuleInfo rule);

    void onError(JSONObject error);

    void onException(JSONObject exception);

    void onFetched(JSONObject info);
}
