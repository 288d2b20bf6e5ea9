/*
 * Exposes developer operations as instance methods, each forwarding to a static helper. Opening a
 * web page, the stored passport domain and toasts go to UiBridgeHelper; the device id and version
 * code go to CuidHelper; the Turbonet switch and cookies go to TurbonetHelper; the dev flag and
 * sids go to DevModeHelper. The class has no fields, so every instance behaves the same and a
 * serialized instance carries no state.
 */
package com.baidu.drama.app.developer;

import android.content.Context;

import com.baidu.drama.app.developer.helper.CuidHelper;
import com.baidu.drama.app.developer.helper.DevModeHelper;
import com.baidu.drama.app.developer.helper.TurbonetHelper;
import com.baidu.drama.app.developer.helper.UiBridgeHelper;

import java.io.Serializable;

public class DeveloperBridgeImpl implements Serializable {

    public void startWebViewActivity(Context context, String title, String url) {
        UiBridgeHelper.startWebViewActivity(context, title, url);
    }

    public void setPassportDomain(int value) {
        UiBridgeHelper.setPassportDomain(value);
    }

    public int getPassportDomain() {
        return UiBridgeHelper.getPassportDomain();
    }

    public void showToast(String text) {
        UiBridgeHelper.showToast(text);
    }

    public String devSetCuid(String cuid) {
        return CuidHelper.devSetCuid(cuid);
    }

    public String getCuid() {
        return CuidHelper.getCuid();
    }

    public int getVersionCode() {
        return CuidHelper.getVersionCode();
    }

    public boolean isTurbonetEnabled() {
        return TurbonetHelper.isTurbonetEnabled();
    }

    /**
     * This call may return before Turbonet is on: if its resource is not loaded yet,
     * TurbonetHelper starts the load and turns Turbonet on later from a one-shot observer.
     */
    public void enableTurbonet() {
        TurbonetHelper.enableTurbonetIfLoaded();
    }

    public void setCookie(String name, String value) {
        TurbonetHelper.setCookie(name, value);
    }

    public void sendHttpTrace() {

    }

    public void truncateHttpFlow() {
    }

    public boolean isDev() {
        return DevModeHelper.isDev();
    }

    public void setDev(boolean isDev) {
        DevModeHelper.setDev(isDev);
    }

    public void devSetSids(String sids) {
        DevModeHelper.devSetSids(sids);
    }

    public String getSids() {
        return DevModeHelper.getSids();
    }
}
