// Stand-in for the passport (sign-in) SDK's callback of the real-name verification page.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AccountRealNameResult;

public class AccountRealNameCallback {

    public void onFinish(AccountRealNameResult result) {
    }
}
