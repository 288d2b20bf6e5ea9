/*
 * Implements h by opening the CaptureActivity scanner and passing its decoded text to
 * callback.onSuccess. The entry method accepts only a context that implements d and has a non-null
 * aqa() session. It then checks the camera permission, registers a result listener on that session
 * and hands the scanner intent to H. A cancelled or empty scan produces no callback.
 */
package com.baidu.drama.app.swan.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.searchbox.process.ipc.a.a.c;
import com.baidu.searchbox.process.ipc.a.a.d;
import com.baidu.swan.apps.u.b.h;
import com.pridatec.support.PermissionUtils;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.nio.charset.Charset;

public class ScanCodeHandler implements h {

    @Override
    public void a(final Context context, final com.baidu.swan.apps.g.a_2 callback) {
        if (!(context instanceof d)) {
            return;
        }
        c session = ((d) context).aqa();
        if (session == null) {
            return;
        }
        // A context that passes the d check must also be an Activity, or this cast throws
        // ClassCastException.
        launchScanner((Activity) context, session, callback);
    }

    private void launchScanner(Activity activity, c session, final com.baidu.swan.apps.g.a_2 callback) {
        if (!checkCameraPermission(activity)) {
            return;
        }
        Intent intent = new Intent(activity, CaptureActivity.class);
        session.a(new com.baidu.searchbox.process.ipc.a.a.b() {
            @Override
            public boolean a(c session, int resultCode, Intent data) {
                // A non-OK result or missing data still returns true but never reaches callback.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return true;
                }
                // onSuccess gets the text, the format name and the default charset name, which on
                // Android is UTF-8.
                callback.onSuccess(data.getStringExtra("SCAN_RESULT"), data.getStringExtra("SCAN_RESULT_FORMAT"),
                        Charset.defaultCharset().name());
                return true;
            }
        });
        session.H(intent);
    }

    private boolean checkCameraPermission(Activity activity) {
        String[] permissionList = new String[]{Manifest.permission.CAMERA};
        // Runtime permissions exist only from API 23. When the camera permission is missing there,
        // it is requested with code 1001 and the scan does not start, so the caller has to ask
        // again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermissions(activity, permissionList)) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
            return false;
        }
        return true;
    }
}
