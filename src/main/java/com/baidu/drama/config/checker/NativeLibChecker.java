/*
 * Loads the image-pipeline native library through SoLoader, requires API level 19 or higher, and
 * checks that every listed framework class resolves. The three failures record -202, -200 and
 * -201.
 */
package com.baidu.drama.config.checker;

import android.content.Context;
import android.os.Build;

import com.facebook.soloader.SoLoader;

public class NativeLibChecker extends CheckerResult {
    private Context mContext;
    private static String[] classesToCheck = new String[]{
            "android.util.ArrayMap",
    };

    public NativeLibChecker(Context context) {
        mContext = context;
    }

    @Override
    public void check() {
        // 检查facebook fresco
        try {
            SoLoader.init(mContext, 0);
            SoLoader.loadLibrary("imagepipeline");
        } catch (Throwable e) {
            // Does not return. A later version or class failure overwrites -202, and if those
            // steps pass, -202 stays.
            setError(-202, "imagepipeline");
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // 4.4+
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            // The message is the numeric SDK level, for example "18".
            setError(-200, String.valueOf(Build.VERSION.SDK_INT));
            return;
        }

        for (String clazz : classesToCheck) {
            try {
                // A class absent on this system raises ClassNotFoundException, which records -201
                // with the class name and skips the remaining names.
                Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                setError(-201, clazz);
                return;
            }
        }
    }
}
