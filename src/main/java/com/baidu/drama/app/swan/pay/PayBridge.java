/*
 * Implements f by sending payments down three channels. Each method that takes an order string
 * wraps it with a task's createOrderBundle and passes that bundle, MainProcessDelegateActivity and
 * the task class to c.a. The reply listener reads status_code and params from the returned cLb and
 * forwards them unchanged to payCallback.v. The JSON method and bq delegate to WeixinPayHelper.
 */
package com.baidu.drama.app.swan.pay;

import android.app.Activity;
import android.content.Context;

import com.baidu.drama.app.swan.pay.alipay.AliPayTask;
import com.baidu.drama.app.swan.pay.baidupay.BaiduPayTask;
import com.baidu.drama.app.swan.pay.weixin.WeixinPayHelper;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.searchbox.process.ipc.a.c;
import com.baidu.searchbox.process.ipc.agent.activity.MainProcessDelegateActivity;
import com.baidu.swan.apps.u.b.f;

import org.json.JSONObject;

public class PayBridge implements f {
    @Override
    public void a(Activity activity, String orderInfo, final com.baidu.c.a.a_2 payCallback) {
        c.a(com.baidu.swan.apps.w.f.aLf().aKO(), MainProcessDelegateActivity.class, BaiduPayTask.class,
                BaiduPayTask.createOrderBundle(orderInfo), new com.baidu.searchbox.process.ipc.a.a_2() {
                    @Override
                    public void a(com.baidu.searchbox.process.ipc.a.b_2 data) {
                        // Bundle.getInt gives 0 and getString gives null when a key is absent, so
                        // a reply without them reaches payCallback.v as 0 and null.
                        int code = data.cLb.getInt("status_code");
                        String params = data.cLb.getString("params");
                        LogUtils.d("VeloceHostImpl", "baiduPay result: " + code + " params: " + params);
                        payCallback.v(code, params);
                    }
                });
    }

    /**
     * Same flow as a above; only the task class and the log label differ.
     */
    @Override
    public void b(Activity activity, String orderInfo, final com.baidu.c.a.a_2 payCallback) {
        c.a(com.baidu.swan.apps.w.f.aLf().aKO(), MainProcessDelegateActivity.class, AliPayTask.class,
                AliPayTask.createOrderBundle(orderInfo), new com.baidu.searchbox.process.ipc.a.a_2() {
                    @Override
                    public void a(com.baidu.searchbox.process.ipc.a.b_2 data) {
                        int code = data.cLb.getInt("status_code");
                        String params = data.cLb.getString("params");
                        LogUtils.d("VeloceHostImpl", "aliPay result: " + code + " params: " + params);
                        payCallback.v(code, params);
                    }
                });
    }

    @Override
    public void a(Context context, JSONObject jsonObject, com.baidu.c.a.a_2 callback) {
        WeixinPayHelper.launchWeixinPay(context, jsonObject, callback);
    }

    /**
     * Besides returning the check, isWeixinInstalled shows a toast when the app is missing.
     */
    @Override
    public boolean bq(Context context) {
        return WeixinPayHelper.isWeixinInstalled(context);
    }
}
