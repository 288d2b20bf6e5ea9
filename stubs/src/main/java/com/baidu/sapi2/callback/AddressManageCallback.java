// Stand-in for the passport (sign-in) SDK's callback of the address book page.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.AddressManageResult;

public abstract class AddressManageCallback {

    public abstract void onFinish(AddressManageResult result);
}
