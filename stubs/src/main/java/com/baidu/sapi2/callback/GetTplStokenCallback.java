// Stand-in for the passport (sign-in) SDK's callback of a product token request.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetTplStokenResult;

public interface GetTplStokenCallback {
    void onStart();

    void onSuccess(GetTplStokenResult result);

    void onFailure(GetTplStokenResult result);

    void onFinish();
}
