/*
 * A small UI and preference bridge: it opens a web page activity, stores and reads the passport
 * domain as an int preference, and shows a toast.
 */
package com.baidu.drama.app.developer.helper;

import android.content.Context;

import com.baidu.drama.app.webview.WebViewActivity;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.hao123.framework.widget.ToastUtil;

public class UiBridgeHelper {

    public static void startWebViewActivity(Context context, String title, String url) {
        // openUrl takes the url before the title, which is the reverse of this method's parameter
        // order.
        WebViewActivity.openUrl(context, url, title);
    }

    public static void setPassportDomain(int value) {
        PreferenceUtils.putInt("PASS_DOMAIN", value);
    }

    public static int getPassportDomain() {
        // Returns 0 until a domain has been stored.
        return PreferenceUtils.getInt("PASS_DOMAIN", 0);
    }

    public static void showToast(String text) {
        ToastUtil.showText(text);
    }

}
