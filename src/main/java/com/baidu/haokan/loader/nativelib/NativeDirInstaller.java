/*
 * Contract for registering a native library search directory with the app class loader and
 * confirming the registration afterwards.
 */
package com.baidu.haokan.loader.nativelib;

import android.content.Context;

import java.io.File;

public interface NativeDirInstaller {

    /**
     * 向ClassLoader中添加新的so搜索目录
     */
    public void addDirectory(Context context, File dir);

    /**
     * 判断路径是否已经正常安装到ClassLoader中了
     */
    public boolean hasDirectory(Context context, File dir);
}
