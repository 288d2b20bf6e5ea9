package com.baidu.drama.app.callback;

/**
 * Implement on a ConfigCallback to have it reloaded when the remote fetch fails.
 */
public interface ConfigReloadable {
    /**
     * Invoked by {@link ConfigManager#reloadAll()}.
     */
    void reload();
}
