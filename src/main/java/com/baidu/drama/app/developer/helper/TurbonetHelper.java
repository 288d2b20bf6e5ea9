/*
 * Switches the network client to Turbonet and sets cookies in the API client's cookie jar. Turning
 * Turbonet on depends on the res-turbonet resource: if it is already loaded, Turbonet is enabled
 * at once; otherwise a load starts and a one-shot observer enables Turbonet when the load reports
 * success.
 */
package com.baidu.drama.app.developer.helper;

import com.baidu.drama.app.resource.ResourceHandle;
import com.baidu.drama.app.resource.ResourceManager;
import common.cookie.CookieUtils;
import common.network.client.NetworkClient;
import common.network.mvideo.ApiClient;

import java.util.Observable;
import java.util.Observer;

public class TurbonetHelper {
    public static boolean isTurbonetEnabled() {
        return NetworkClient.isTurbonetEnabled();
    }

    public static void enableTurbonetIfLoaded() {
        // When Turbonet is already on, nothing is fetched and no observer is added.
        if (!isTurbonetEnabled()) {
            final ResourceHandle resource = ResourceManager.getResource("res-turbonet");
            if (resource.isLoaded()) {
                NetworkClient.enableTurbonet();
            } else {
                // Add observer to enable turbonet once the resource has loaded.
                resource.addObserver(new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        // The observer removes itself first, so each registration reacts to only
                        // one notification.
                        resource.deleteObserver(this);
                        // A null argument counts as a successful load; any non-null value leaves
                        // Turbonet off.
                        if (arg == null) {
                            NetworkClient.enableTurbonet();
                        }
                    }
                });
                // The observer is added before load() is called, so a notification sent during
                // load() is not missed.
                resource.load();
            }
        }
    }

    public static void setCookie(String name, String value) {
        // The cast requires the API client's cookie jar to be a CookieUtils; any other jar type
        // throws ClassCastException.
        CookieUtils cookieUtils = (CookieUtils) ApiClient.getInstance().getCookieJar();
        cookieUtils.setCookie(name, value);
    }
}
