/*
 * IPC task whose ZA returns false, with a helper that stores an order string under the order_info
 * key in a new Bundle.
 */
package com.baidu.drama.app.swan.pay.alipay;

import android.os.Bundle;

public class AliPayTask extends com.baidu.searchbox.process.ipc.a.a.a_2 {
    @Override
    protected boolean ZA() {
        return false;
    }

    public static Bundle createOrderBundle(String orderInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("order_info", orderInfo);
        return bundle;
    }
}
