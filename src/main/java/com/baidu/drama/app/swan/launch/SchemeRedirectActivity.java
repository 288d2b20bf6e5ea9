/*
 * Activity that reads a "scheme" string from cLa once it is attached to a window and launches it
 * through SchemeBuilder. It stores the boolean outcome under "result" in cLb and finishes, and a
 * missing or empty scheme stores false. The static openUri helper instead fires a plain
 * ACTION_VIEW intent.
 */
package com.baidu.drama.app.swan.launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.drama.app.scheme.SchemeBuilder;

public class SchemeRedirectActivity extends com.baidu.searchbox.process.ipc.a.a.a_2 {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String scheme = cLa.getString("scheme");
        if (!TextUtils.isEmpty(scheme) && scheme != null) {
            handleScheme(scheme);
        } else {
            finishWithResult(false);
        }
    }

    private void handleScheme(String scheme) {
        boolean result = new SchemeBuilder(scheme).launch(apV());
        finishWithResult(result);
    }

    private void finishWithResult(boolean result) {
        cLb.putBoolean("result", result);
        finish();
    }

    static void openUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is required when the context is not an Activity, and a URI that no app handles
        // is caught and only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean ZA() {
        return false;
    }
}
