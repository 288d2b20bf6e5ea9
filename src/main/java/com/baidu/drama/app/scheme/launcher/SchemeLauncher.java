package com.baidu.drama.app.scheme.launcher;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * scheme launch
 */

public class SchemeLauncher extends BaseSchemeLauncher {

    /**
     * Same as launchSchemeWithExtras with null extras, which the base replaces with an empty
     * Bundle.
     */
    public static boolean launchScheme(Context context, String scheme) {
        return launchSchemeWithExtras(context, scheme, null);
    }

    /**
     * A missing scheme (a card without a link) reaches launchUri as a null Uri, which opens
     * nothing.
     */
    public static boolean launchSchemeWithExtras(Context context, String scheme, Bundle extras) {
        return launchUri(context, scheme == null ? null : Uri.parse(scheme), extras);
    }
}
