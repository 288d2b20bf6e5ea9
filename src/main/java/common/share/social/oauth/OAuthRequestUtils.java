/*
 * Puts the device id, package name and version name into the form fields of a login request.
 */
package common.share.social.oauth;

import android.content.Context;
import android.content.pm.PackageManager;

import common.network.CommonParams;
import common.share.lib.net.http.HttpRequestParams;

/**
 * Fields every login request carries: the device and the app that asks.
 */
class OAuthRequestUtils {

    static void addCommonParams(Context context, HttpRequestParams params) {
        params.put("cuid", CommonParams.getCuid());
        params.put("appname", context.getPackageName());
        try {
            // A failed lookup leaves appversion out; a null versionName is left out too, since put
            // drops null values.
            params.put("appversion", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
