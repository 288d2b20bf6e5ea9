// Stand-in for the passport (sign-in) SDK's callback of turning the web sign-in into the app's.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.Web2NativeLoginResult;

public interface Web2NativeLoginCallback {
    void onStart();

    void onSuccess(Web2NativeLoginResult result);

    void onFailure(Web2NativeLoginResult result);

    void onBdussExpired(Web2NativeLoginResult result);

    /** There is no web sign-in. */
    void onBdussEmpty(Web2NativeLoginResult result);

    void onFinish();
}
