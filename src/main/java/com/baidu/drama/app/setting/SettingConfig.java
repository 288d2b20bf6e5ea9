/*
 * Keeps setting items parsed from a JSON array in one static list shared by all callers. load
 * replaces that list with one ConfigItem per array entry, reading its name, text and switch
 * values. getItems returns the list, or null if load has never received a non-null array.
 */
package com.baidu.drama.app.setting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingConfig {

    private static List<ConfigItem> items;
    /**
     * Parses the setting items.
     *
     * @param jsonArray the json array
     */
    public static void load(JSONArray jsonArray) {
        // A null array keeps whatever list an earlier load built.
        if (jsonArray == null) {
            return;
        }
        items = new ArrayList<ConfigItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ConfigItem item = new ConfigItem();
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            // optString yields an empty string and optInt yields 0 for a missing key, so each item
            // gets defaults instead of failing.
            item.setName(jsonObject.optString("name"));
            item.setText(jsonObject.optString("text"));
            item.setSwitchState(jsonObject.optInt("switch"));

            items.add(item);
        }
    }

    public static List<ConfigItem> getItems() {
        if (items != null) {
            return items;
        }
        return null;
    }

    public static class ConfigItem {
        String name;
        String text;
        int switchState;

        public ConfigItem() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getSwitchState() {
            return switchState;
        }

        public void setSwitchState(int switchState) {
            this.switchState = switchState;
        }
    }
}
