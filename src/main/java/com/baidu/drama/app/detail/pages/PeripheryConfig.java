/*
 * Keeps two feature switches, one for the selector card and one for drama detail, in static fields
 * backed by a key-value store. apply parses a JSON config, updates both fields and persists them;
 * the getters load the stored value lazily on first use and treat only 1 as enabled.
 */
package com.baidu.drama.app.detail.pages;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.KeyValueStore;
import com.baidu.minivideo.kvstore.store.DefaultKeyValueStore;

import org.json.JSONObject;

/**
 * periphery config switches, cached in a key-value store
 */

public class PeripheryConfig implements ConfigCallback {
    /**
     * -1 means not loaded yet; the getters then read the store, defaulting to 1 (enabled) when
     * nothing was saved.
     */
    private static int selectorCardSwitch = -1;
    private static int dramaDetailSwitch = -1;

    /**
     * A missing key makes optInt return 0, which disables that switch; malformed JSON is swallowed
     * and leaves the earlier values in place.
     */
    @Override
    public void apply(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            selectorCardSwitch = jsonObject.optInt("list_switch");
            dramaDetailSwitch = jsonObject.optInt("detail_switch");

            KeyValueStore keyValueStore = getConfigStore();
            keyValueStore.putInt("key_selector_card_switch", selectorCardSwitch);
            keyValueStore.putInt("key_drama_detail_switch", dramaDetailSwitch);

        } catch (Exception e) {
        }

    }


    public static boolean isSelectorCardEnabled() {
        if (selectorCardSwitch == -1) {
            selectorCardSwitch = getConfigStore().getInt("key_selector_card_switch", 1);
        }

        return selectorCardSwitch == 1;
    }

    public static boolean isDramaDetailEnabled() {
        if (dramaDetailSwitch == -1) {
            dramaDetailSwitch = getConfigStore().getInt("key_drama_detail_switch", 1);
        }

        return dramaDetailSwitch == 1;
    }



    private static DefaultKeyValueStore getConfigStore() {
        return KVStore.open(com.baidu.drama.Application.getInstance(), "periphery_conf");
    }
}
