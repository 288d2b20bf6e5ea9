package com.baidu.drama.app.callback;

/**
 * Receives the value stored under the entry's key in the config JSON.
 */
public interface ConfigCallback {
    /**
     * @param config the value of this entry's key, as a string
     */
    void apply(String config);
}
