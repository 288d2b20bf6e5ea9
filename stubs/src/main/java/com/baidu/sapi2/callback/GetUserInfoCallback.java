// Stand-in for the passport (sign-in) SDK's callback of a profile request.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback {
    void onStart();

    void onSuccess(GetUserInfoResult result);

    void onFailure(GetUserInfoResult result);

    /** The session token given is not the signed-in account's. */
    void onBdussExpired(GetUserInfoResult result);

    void onFinish();
}
