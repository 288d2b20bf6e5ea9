/*
 * Native library loader that registers a source directory with the context's class loader through
 * NativeDirInstallers, then reports success by checking that the directory is now registered.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import com.baidu.haokan.loader.base.SoLoader2;

import java.io.File;

public class ContextLibLoader extends SoLoader2 {

    public ContextLibLoader(Context context) {
        super(context);
    }

    @Override
    public boolean verifyModules(File src) {
        NativeDirInstallers.addDirectory(mContext, src);
        return installModules(mContext, src);
    }

    @Override
    protected boolean installModules(Context context, File src) {
        return NativeDirInstallers.hasDirectory(context, src);
    }

    @Override
    protected boolean installCustom(Context context, File src) {
        // When isInstalled reports true, registration is redone and verified instead of running
        // the superclass install.
        if (isInstalled(src)) return verifyModules(src);
        return super.installCustom(context, src);
    }
}
