/*
 * Builds a Weixin pay request from JSON fields and sends it through the Weixin open SDK. Early
 * failures go to the caller's callback as a numeric code plus a reason string. launchWeixinPay
 * checks installation, then e.aUm(), then sends. isWeixinInstalled runs the same install check and
 * toast on its own.
 */
package com.baidu.drama.app.swan.pay.weixin;

import android.content.Context;

import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.swan.apps.runtime.e;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPayHelper {
    public static void launchWeixinPay(Context context, JSONObject postObj, com.baidu.c.a.a_2 callback) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        PayReq payReq = buildPayReq(postObj);
        wxapi.registerApp(payReq.appId);
        // A missing app ends here with code 3 and a toast; the request built above is never sent.
        if (!wxapi.isWXAppInstalled()) {
            callback.v(3, "wx_not_installed");
            ToastUtil.showResource(R.string.not_installed_weixin);
            return;
        }
        // When e.aUm() is null the method returns without sending and without invoking callback.
        if (e.aUm() == null) {
            return;
        }

        boolean result = wxapi.sendReq(payReq);
        // callback is stored in dHL after sendReq whether or not the send succeeded; only a false
        // result triggers code 6 here.
        com.baidu.swan.apps.ac.a_2.aOM().dHL = callback;

        if (!result) {
            callback.v(6, "wx_start_failed");
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        boolean result = WXAPIFactory.createWXAPI(context, null)
                .isWXAppInstalled();
        if (!result) {
            ToastUtil.showResource(R.string.not_installed_weixin);
        }
        return result;
    }

    /**
     * optString turns each missing key into an empty string, so absent fields are sent empty
     * instead of throwing; the package value comes from the packagealias key.
     */
    private static PayReq buildPayReq(JSONObject postObj) {
        PayReq payReq = new PayReq();
        payReq.appId = postObj.optString("appid");
        payReq.partnerId = postObj.optString("partnerid");
        payReq.prepayId = postObj.optString("prepayid");
        payReq.packageValue = postObj.optString("packagealias");
        payReq.nonceStr = postObj.optString("noncestr");
        payReq.timeStamp = postObj.optString("timestamp");
        payReq.sign = postObj.optString("sign");
        return payReq;
    }
}
