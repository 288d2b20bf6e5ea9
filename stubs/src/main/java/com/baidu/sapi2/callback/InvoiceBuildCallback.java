// Stand-in for the passport (sign-in) SDK's callback of the invoice title page.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.InvoiceBuildResult;

public abstract class InvoiceBuildCallback {

    public abstract void onFinish(InvoiceBuildResult result);
}
