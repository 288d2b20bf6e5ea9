/*
 * Base for open-BDUSS callbacks. Start and finish do nothing. A failure is cast to OpenBdussResult
 * and handed to handleOpenBdussFailure, which is empty by default, so subclasses override only
 * what they need.
 */
package com.baidu.drama.app.swan.bridge;

import com.baidu.sapi2.callback.GetOpenBdussCallback;
import com.baidu.sapi2.result.OpenBdussResult;
import com.baidu.sapi2.result.SapiResult;

public abstract class OpenBdussCallbackAdapter extends GetOpenBdussCallback {
    @Override
    public void onFailure(SapiResult sapiResult) {
        // The cast throws ClassCastException if the SDK reports failure with a different
        // SapiResult type.
        OpenBdussResult result = (OpenBdussResult) sapiResult;
        handleOpenBdussFailure(result);
    }

    public void handleOpenBdussFailure(OpenBdussResult result) {

    }

    @Override
    public void onStart() {
        
    }

    @Override
    public void onFinish() {
        
    }
}
