/*
 * Answers the host context's device and session queries by delegating to the app's cookie,
 * common-parameter and session helpers, passing the Application singleton where those need a
 * context. processUrl returns the URL untouched whatever hasPMS is, getFeedId yields null, and the
 * scheme head is a fixed prefix string.
 */
package com.baidu.drama.app.cookie;

import com.baidu.drama.Application;
import com.baidu.hostcontext.device.DeviceInfoContext;
import common.cookie.CookieUtils;
import common.network.CommonParams;
import common.session.SessionManager;

public class DeviceInfoProvider implements DeviceInfoContext {

    @Override
    public String processUrl(String url, boolean hasPMS) {
        return url;
    }

    @Override
    public String getZid() {
        return CookieUtils.getZid();
    }

    @Override
    public String getFeedId() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return CommonParams.getCuid();
    }

    @Override
    public String getSids() {
        // Session ids come from the SessionManager bound to the Application instance.
        return SessionManager.getInstance(Application.getInstance()).getSids();
    }

    @Override
    public String getTnConfig() {
        return CommonParams.getTnConfig(Application.getInstance());
    }

    @Override
    public String readTnConfig() {
        return CommonParams.readTnConfig(Application.getInstance());
    }

    @Override
    public String getC3Aid() {
        return CommonParams.getC3Aid(Application.getInstance());
    }

    @Override
    public String getSchemeHead() {
        return "bddrama://";
    }

}
