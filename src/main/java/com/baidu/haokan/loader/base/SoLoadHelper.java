/*
 * Loads native libraries for LibChecker modules, either from an absolute file path or by short
 * name through System.loadLibrary, and hands the module's check the result. Failures are logged or
 * swallowed and never thrown.
 */
package com.baidu.haokan.loader.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.haokan.loader.LibChecker;

import java.io.File;

public class SoLoadHelper {

    /**
     * Only a file that exists is loaded. Any Throwable from System.load, including
     * UnsatisfiedLinkError, becomes false.
     */
    public static boolean loadSoFile(File path) {
        try {
            if (path.exists()) {
                System.load(path.getAbsolutePath());
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void loadSo(Context context, LibChecker module, File soDir) {
        String soName = parseSoName(module.getSoName());
        if (TextUtils.isEmpty(soName)) {
            Log.e("SoLoadHelper", "[SoLoad] so file name is invalid");
        } else {
            try {
                System.loadLibrary(soName);
            } catch (UnsatisfiedLinkError e) {
                Log.e("SoLoadHelper", "[SoLoad] so load error", e);
                return;
            }
            // Runs only after the library linked, because a link failure returns early and the
            // check is skipped.
            boolean loadModule = module.check(context, soDir);
            if (!loadModule) {
                Log.e("SoLoadHelper", "[SoLoad] so load error");
            }
        }
    }

    private static String parseSoName(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return null;
        }

        if (!libName.startsWith("lib")) {
            return null;
        }

        if (!libName.endsWith(".so")) {
            return null;
        }

        // Strips the prefix and suffix. For example, libfoo.so gives foo, the short form that
        // System.loadLibrary takes.
        return libName.substring("lib".length(), libName.lastIndexOf(".so"));
    }

}
