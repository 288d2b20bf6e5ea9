/*
 * Same shape as AliPayTask: ZA returns false on both of its paths, and createOrderBundle stores
 * the order string under order_info.
 */
package com.baidu.drama.app.swan.pay.baidupay;

import android.os.Bundle;

public class BaiduPayTask extends com.baidu.searchbox.process.ipc.a.a.a_2 {
    @Override
    protected boolean ZA() {
        if (cLa.isEmpty()) {
            return false;
        }
        return false;
    }

    public static Bundle createOrderBundle(String orderInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("order_info", orderInfo);
        return bundle;
    }
}
