// Stand-in for the passport (sign-in) SDK's callback of an open session request; the results are
// OpenBdussResult.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public abstract class GetOpenBdussCallback {

    public abstract void onStart();

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public abstract void onFinish();
}
