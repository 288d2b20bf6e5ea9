/*
 * Opens a scheme Uri through SchemeBuilder. A missing context is replaced by the application
 * context, and missing extras by an empty Bundle.
 */
package com.baidu.drama.app.scheme.launcher;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.drama.app.scheme.SchemeBuilder;

import org.litepal.LitePalApplication;

/**
 * base scheme launcher
 */

public class BaseSchemeLauncher {

    /**
     * Returns false only for a null scheme. In every other case it launches and returns true,
     * whatever the launch itself does.
     */
    protected static boolean launchUri(Context context, Uri scheme, Bundle extras) {
        if (scheme == null) {
            return false;
        }
        Context ctx = context;
        if (context == null) {
            ctx = LitePalApplication.getContext();
        }

        Bundle resultBundle = extras;

        if (resultBundle == null) {
            resultBundle = new Bundle();
        }
        SchemeBuilder builder = new SchemeBuilder(scheme);
        builder.putExtras(resultBundle).launch(ctx);
        return true;
    }
}
