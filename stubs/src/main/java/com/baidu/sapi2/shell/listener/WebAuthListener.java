// Stand-in for the passport (sign-in) SDK's listener of a sign-in through its login views. The
// result is a WebAuthResult; a listener may take it as that or as a SapiResult.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class WebAuthListener {

    /** The account is signed in; called before onSuccess. */
    public void beforeSuccess(SapiAccount account) {
    }

    public void onSuccess(WebAuthResult result) {
        onSuccess((SapiResult) result);
    }

    public void onFailure(WebAuthResult result) {
        onFailure((SapiResult) result);
    }

    public void onSuccess(SapiResult result) {
    }

    public void onFailure(SapiResult result) {
    }
}
