// Stand-in for the passport (sign-in) SDK's callback of an avatar upload; the results are
// SetPortraitResult.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface SetPortraitCallback {
    void onStart();

    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);

    /** The session token given is not the signed-in account's. */
    void onBdussExpired(SapiResult result);

    void onFinish();
}
