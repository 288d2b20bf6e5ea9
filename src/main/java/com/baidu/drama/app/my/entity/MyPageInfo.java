/*
 * Holds a page's tab data parsed from JSON: tab ids and names, default text and URL for each tab,
 * and a user key. parse builds an instance from the "tab_info" array and the "uk" field.
 * isSameTabs lets a caller compare the tab list of this result with another one.
 */
package com.baidu.drama.app.my.entity;

import com.baidu.drama.app.popular.entity.TabInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageInfo {
    private List<TabConfigInfo> tabConfigs;
    private List<TabInfo> tabs;
    private String userKey;


    public List<TabConfigInfo> getTabConfigs() {
        return tabConfigs;
    }

    public void setTabConfigs(List<TabConfigInfo> tabConfigs) {
        this.tabConfigs = tabConfigs;
    }

    public List<TabInfo> getTabs() {
        return tabs;
    }

    public void setTabs(List<TabInfo> tabs) {
        this.tabs = tabs;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Returns null only for a null input. A missing "tab_info" array skips the loop and gives
     * empty lists, and a missing "uk" gives optString's default.
     */
    public static MyPageInfo parse(JSONObject pageInfo) {
        if (pageInfo == null) {
            return null;
        }

        JSONArray array = pageInfo.optJSONArray("tab_info");
        MyPageInfo myPageInfo = new MyPageInfo();
        List<TabInfo> tabs = new ArrayList<>();
        List<TabConfigInfo> tabConfigs = new ArrayList<>();

        try {
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String tabId = object.optString("tab_id");
                String tabName = object.optString("tab_name");
                String tabNum = String.valueOf(object.optInt("tab_num"));
                JSONObject defaultInfo = object.optJSONObject("default_info");

                // A config is added for every tab, even without "default_info", so index i in
                // tabConfigs always lines up with index i in tabs.
                TabConfigInfo configInfo = new TabConfigInfo();
                if (defaultInfo != null) {
                    configInfo.setText(defaultInfo.optString("text"));
                    configInfo.setUrl(defaultInfo.optString("url"));
                }
                tabConfigs.add(configInfo);

                TabInfo info = new TabInfo();
                info.setTabId(tabId);
                info.setTabName(tabName);
                tabs.add(info);
            }
            // These setters run only after the whole loop finishes. If getJSONObject throws on an
            // element that is not an object, the exception is caught and a non-null instance is
            // returned with tabs, tabConfigs and userKey still null.
            myPageInfo.setTabs(tabs);
            myPageInfo.setTabConfigs(tabConfigs);
            myPageInfo.setUserKey(pageInfo.optString("uk"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myPageInfo;
    }

    // Compares both tab lists element by element
    public boolean isSameTabs(MyPageInfo info) {
        // A null on either side gives false, so two instances whose tabs are both null never count
        // as the same.
        if (info == null || info.tabs == null) {
            return false;
        }
        if (tabs == null) {
            return false;
        }
        return allEqual(info.tabs.iterator(), tabs.iterator());

    }

    /**
     * Walks both iterators in step. [a,b] against [a,b,c] leaves the loop with c still unread, so
     * the result is false. Two empty iterators return true. Objects.equals lets null elements
     * match each other.
     */
    private boolean allEqual(Iterator<?> iter1, Iterator<?> iter2) {
        while (iter1.hasNext()) {
            if (!iter2.hasNext()) {
                return false;
            }
            Object o1 = iter1.next();
            Object o2 = iter2.next();
            if (!Objects.equals(o1, o2)) {
                return false;
            }
        }
        return !iter2.hasNext();
    }

}
