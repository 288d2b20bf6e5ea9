/*
 * Registers a native directory by rewriting the path class loader's mLibPaths string array through
 * reflection, matching entries by absolute path.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import com.baidu.hao123.framework.utils.ArrayUtils;
import com.baidu.hao123.framework.utils.ReflectUtils;

import dalvik.system.PathClassLoader;

import java.io.File;

public class LibPathsInstaller implements NativeDirInstaller {

    @Override
    public void addDirectory(Context context, File dir) {
        // The cast throws ClassCastException if the context's class loader is not a
        // PathClassLoader.
        PathClassLoader pcl = (PathClassLoader) context.getClassLoader();
        String[] libPaths = (String[]) ReflectUtils.getField(pcl, "mLibPaths");
        // A null array leaves the loader unchanged; otherwise the field is reassigned to the
        // appended result.
        if (libPaths == null) return;
        ReflectUtils.setField(pcl, "mLibPaths",
                ArrayUtils.append(String.class, libPaths, dir.getAbsolutePath()));
    }

    @Override
    public boolean hasDirectory(Context context, File dir) {
        PathClassLoader pcl = (PathClassLoader) context.getClassLoader();
        String[] libPaths = (String[]) ReflectUtils.getField(pcl, "mLibPaths");
        return ArrayUtils.contains(libPaths, dir.getAbsolutePath());
    }

}
