/*
 * Stores and serves the home tab setup in the "home_tab_config" key-value store. apply saves a
 * JSON config's tab_list array and default_tab_id. getTabs parses the stored array once into a
 * static cache, falling back to two built-in tabs, and getDefaultTabId caches the stored id with
 * "hot" as its default. Both caches are filled on first read, so a later apply does not change
 * values already read in this process.
 */
package com.baidu.drama.app.home;

import android.text.TextUtils;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.drama.app.home.container.Tab;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.KVEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig implements ConfigCallback {

    private static List<Tab> tabList;
    private static String defaultTabId;

    @Override
    public void apply(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONArray tabsArray = jsonObject.getJSONArray("tab_list");
            getConfigStore().putString("tab_list", tabsArray.toString());
            getConfigStore().putString("default_tab_id", jsonObject.optString("default_tab_id"));
            getConfigStore().putString("default_tab_id", jsonObject.optString("default_tab_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tab gets an index from a fixed table: hot 0, timeline 1, recommend 2, any other 0. The
     * list is then sorted by index, so [recommend, hot] becomes [hot, recommend], and ties keep
     * their input order because Collections.sort is stable. Any exception returns null.
     */
    private static ArrayList<Tab> parseTabs(String tabConfig) {
        try {
            JSONArray tabsArray = new JSONArray(tabConfig);
            final ArrayList<Tab> tabs = new ArrayList<Tab>(tabsArray.length());
            for (int i = 0; i < tabsArray.length(); i++) {
                JSONObject object = tabsArray.getJSONObject(i);
                Tab tab = new Tab(object.optString("tab_name"), object.optString("tab_id"));
                tab.showType = object.optInt("show_type");
                //检测到新tab时，需手动添加index位置
                switch (tab.tabId) {
                    case "hot":
                        tab.index = 0;
                        break;
                    case "timeline":
                        tab.index = 1;
                        break;
                    case "recommend":
                        tab.index = 2;
                        break;
                    default:
                        tab.index = 0;
                        break;
                }

                tabs.add(tab);
                Collections.sort(tabs, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByIndex((Tab) o1, (Tab) o2);
                    }

                    public int compareByIndex(Tab tab1, Tab tab2) {
                        if (tab1.index == tab2.index) {
                            return 0;
                        } else if (tab1.index < tab2.index) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
            }
            return tabs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A stored string that is empty or fails to parse leaves the cache null, so the two built-in
     * tabs are used; once the cache is non-null it is never re-read.
     */
    public static List<Tab> getTabs() {
        if (tabList == null) {
            String tabConfig = getConfigStore().getString("tab_list");
            if (!TextUtils.isEmpty(tabConfig)) {
                tabList = parseTabs(tabConfig);
            }
        }
        if (tabList == null) {
            tabList = defaultTabs();
        }
        return tabList;
    }

    private static List<Tab> defaultTabs() {
        ArrayList<Tab> list = new ArrayList<Tab>();
        list.add(new Tab("热门", "hot"));
        list.add(new Tab("推荐", "recommend"));
        return list;
    }

    /**
     * Only a non-empty value is kept; an empty one is read from the store again on the next call.
     */
    public static String getDefaultTabId() {
        if (TextUtils.isEmpty(defaultTabId)) {
            defaultTabId = getConfigStore().getString("default_tab_id", "hot");
        }
        return defaultTabId;
    }

    /**
     * True until markUpdateGuideShown stores false.
     */
    public static boolean shouldShowUpdateGuide() {
        return getConfigStore().getBoolean("update_tab_guide", true);
    }

    public static void markUpdateGuideShown() {
        getConfigStore().putBoolean("update_tab_guide", false);
    }

    private static KVEngine getConfigStore() {
        return KVStore.getEngine(Application.getInstance(), "home_tab_config");
    }

}
