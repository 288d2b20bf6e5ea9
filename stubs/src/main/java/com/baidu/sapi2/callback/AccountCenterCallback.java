// Stand-in for the passport (sign-in) SDK's callback of the account center page.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountCenterResult;

public abstract class AccountCenterCallback {

    /** A third-party account was bound. */
    public void onSocialBind(String type) {
    }

    /** The session token of the account changed. */
    public void onBdussChange() {
    }

    public abstract void onFinish(AccountCenterResult result);
}
