/*
 * Abstract LibChecker whose check passes when NativeDirInstallers.hasDirectory reports the source
 * directory as registered for the context.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import com.baidu.haokan.loader.LibChecker;

import java.io.File;

public abstract class BaseLibChecker implements LibChecker {

    @Override
    public boolean check(Context context, File src) {
        return NativeDirInstallers.hasDirectory(context, src);
    }
}
