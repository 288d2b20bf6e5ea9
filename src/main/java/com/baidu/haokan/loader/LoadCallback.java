package com.baidu.haokan.loader;

/**
 * Result of a SoLoader2 load: true once every module is installed.
 */
public interface LoadCallback {
    void onResult(boolean success);
}
