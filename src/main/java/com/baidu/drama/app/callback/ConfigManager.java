/*
 * Holds config callbacks registered by ConfigRegistry, split into a non-reloadable map and a
 * reloadable map, and feeds them values from a config JSON object. Each callback gets the string
 * form of the value under its key, while reloadAll instead calls reload on reloadable callbacks
 * that also implement ConfigReloadable.
 */
package com.baidu.drama.app.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.baidu.drama.config.ConfigRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager instance;
    private HashMap<String, ConfigCallback> configs = new HashMap<>();
    private HashMap<String, ConfigCallback> reloadables = new HashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private ConfigManager() {
        loadEntries();
    }

    /**
     * Within each map only the first callback seen for a key is kept; later duplicates of that key
     * are dropped.
     */
    private void loadEntries() {
        List<ConfigEntry> entries = new ArrayList<>();
        ConfigRegistry.addConfigEntries(entries);

        for (ConfigEntry entry : entries) {
            if (entry.reloadable) {
                addReloadCallback(entry.key, entry.callback);
            } else {
                addConfigCallback(entry.key, entry.callback);
            }
        }
    }

    public void updateConfigs(JSONObject configJson) {
        applyJson(configs, configJson);
    }

    public void updateReloadables(JSONObject reloadableJson) {
        applyJson(reloadables, reloadableJson);
    }

    public void reloadAll() {
        if (reloadables == null || reloadables.isEmpty()) {
            return;
        }
        // Callbacks that do not also implement ConfigReloadable are skipped, and an exception from
        // one reload is printed while the loop continues.
        for (String key : reloadables.keySet()) {
            ConfigCallback callback = reloadables.get(key);
            if (callback instanceof ConfigReloadable) {
                try {
                    ((ConfigReloadable) callback).reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	private void applyJson(HashMap<String, ConfigCallback> configMap, JSONObject json) {
		if (configMap == null || configMap.isEmpty()) {
			return;
		}
		// HashMap iteration order is unspecified, so callbacks do not run in registration order. A
		// key missing from json makes get throw JSONException, which skips only that callback; for
		// example, json {"a":1} with callbacks for a and b gives a the string "1" and skips b.
		for (String key : configMap.keySet()) {
			ConfigCallback callback = configMap.get(key);
			if (callback != null) {
				try {
					callback.apply(json.get(key).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    private void addReloadCallback(String key, ConfigCallback callback) {
        putIfAbsent(reloadables, key, callback);
    }

    private void addConfigCallback(String key, ConfigCallback callback) {
        putIfAbsent(configs, key, callback);
    }

    private void putIfAbsent(HashMap<String, ConfigCallback> modules, String key, ConfigCallback configCallback) {
        if (modules == null || modules.keySet().contains(key)) {
            return;
        }

        modules.put(key, configCallback);
    }
}
