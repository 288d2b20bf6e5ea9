/*
 * Supplies the common identity values that the log-upload module attaches, through
 * CommonInfoProvider. Three getters pass the Application instance to CommonParams, getSids2 reads
 * the session's sids string through SessionManager, and getZid reads the cookie zid. getUid and
 * getChannel return null, and getScheme returns a fixed scheme string.
 */
package com.baidu.drama.app.logging;

import com.baidu.drama.Application;
import com.baidu.searchbox.logsystem.basic.upload.identity.CommonInfoProvider;
import common.cookie.CookieUtils;
import common.network.CommonParams;
import common.session.SessionManager;

public class LogInfoProvider implements CommonInfoProvider {

    @Override
    public String getNetworkType() {
        return CommonParams.getC3Aid(Application.getInstance());
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public String getSids2() {
        return SessionManager.getInstance(Application.getInstance()).getSids();
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getZid() {
        return CookieUtils.getZid();
    }

    @Override
    public String getNetworkSubtype() {
        return CommonParams.getTnConfig(Application.getInstance());
    }

    @Override
    public String getNetworkOperator() {
        return CommonParams.readTnConfig(Application.getInstance());
    }

    /**
     * 获取Scheme
     *
     * @return 返回Scheme
     */
    @Override
    public String getScheme() {
        return "bddrama://";
    }
}
