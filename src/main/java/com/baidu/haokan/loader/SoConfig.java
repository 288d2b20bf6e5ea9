package com.baidu.haokan.loader;

import java.io.File;

/**
 * Where SoLoader2 keeps the downloaded libraries; each SoInfo gets a directory below the root.
 */
public interface SoConfig {
    File getRootDir();
}
