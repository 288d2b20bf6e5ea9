// Stand-in for the passport (sign-in) SDK's callback of the SMS login view (SmsLoginView); the
// results are WebAuthResult.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public interface SmsViewLoginCallback {
    void onSuccess(SapiResult result);

    void onFailure(SapiResult result);

    /** The view shows its picture check code. */
    void onCheckCodeViewShow();

    void onCheckCodeViewHide();

    /** The view cannot sign in this way and asks the host to go back. */
    void onNeedBack(WebAuthResult result);
}
