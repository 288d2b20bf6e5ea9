package com.baidu.haokan.loader;

import android.content.Context;

import java.io.File;

/**
 * One native library that a SoLoader2 loads: its file name, whether it has to be downloaded, and
 * the check that it is usable from a directory.
 */
public interface LibChecker {

    /**
     * The library's file name, such as "libfoo.so".
     */
    String getSoName();

    /**
     * True when the library is not shipped with the app and comes from the downloaded package.
     */
    boolean isRemote();

    /**
     * Whether the library in soDir is installed and can be used.
     */
    boolean check(Context context, File soDir);
}
