// Stand-in for the passport (sign-in) SDK's callback of a face check.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public interface VerifyUserFaceIDCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);
}
