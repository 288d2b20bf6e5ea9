/*
 * Holds one config registration: the JSON key, whether the entry is reloadable, and the callback
 * that receives its value.
 */
package com.baidu.drama.app.callback;

public class ConfigEntry {
    public ConfigCallback callback;
    public String key;
    public boolean reloadable;

    public ConfigEntry(String key, boolean reloadable, ConfigCallback callback) {
        this.callback = callback;
        this.key = key;
        this.reloadable = reloadable;
    }
}
