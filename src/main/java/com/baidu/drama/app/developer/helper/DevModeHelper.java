/*
 * Reads and writes the dev-mode flag and the sids string on the SessionManager obtained for the
 * Application instance. Each call looks the manager up again, so this class keeps no state of its
 * own.
 */
package com.baidu.drama.app.developer.helper;

import com.baidu.drama.Application;
import common.session.SessionManager;

public class DevModeHelper {

    public static boolean isDev() {
        return SessionManager.getInstance(Application.getInstance()).isDev();
    }

    public static void setDev(boolean isDev) {
        SessionManager.getInstance(Application.getInstance()).setDev(isDev);
    }
    public static void devSetSids(String sids) {
        SessionManager.getInstance(Application.getInstance()).devSetSids(sids);
    }
    public static String getSids() {
        return SessionManager.getInstance(Application.getInstance()).getSids();
    }
}
