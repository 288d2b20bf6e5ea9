package com.baidu.drama;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.hao123.framework.FeatureFlags;

/**
 * The app's feature flags: enabled in debuggable builds, available in the main process,
 * supported on every system that is not legacy.
 */
public class AppFeatureConfig implements FeatureFlags {

    private final Context context;

    public AppFeatureConfig(Context context) {
        this.context = context;
    }

    /**
     * Systems before 4.4, on which pages draw in software layers.
     */
    public static boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    @Override
    public boolean isEnabled() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public boolean isAvailable() {
        return TextUtils.equals(context.getPackageName(),
                com.baidu.hao123.framework.utils.ProcessUtils.getProcessName(context));
    }

    @Override
    public boolean isSupported() {
        return !isLegacySdk();
    }
}
