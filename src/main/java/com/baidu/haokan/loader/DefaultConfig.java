package com.baidu.haokan.loader;

import android.content.Context;

import java.io.File;

/**
 * Keeps the libraries in the app's private "so" directory.
 */
public class DefaultConfig implements SoConfig {
    private final File rootDir;

    public DefaultConfig(Context context) {
        rootDir = new File(context.getFilesDir(), "so");
    }

    @Override
    public File getRootDir() {
        return rootDir;
    }
}
