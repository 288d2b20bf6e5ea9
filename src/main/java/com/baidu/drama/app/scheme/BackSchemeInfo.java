package com.baidu.drama.app.scheme;

import android.content.Intent;

import org.json.JSONObject;

public class BackSchemeInfo {
    private String mType;
    private SchemeBuilder scheme;

    public static BackSchemeInfo fromIntent(Intent intent) {
        String oldBack = intent.getStringExtra("back");
        return parse(oldBack);
    }

    public static BackSchemeInfo parse(String back) {
        try {
            JSONObject json = new JSONObject(back);
            String type = json.optString("type", "default");
            // getString throws when "scheme" is absent, so the whole back info is dropped, while a
            // missing "type" only falls back to "default".
            String scheme = json.getString("scheme");
            return new BackSchemeInfo(type, scheme);
        } catch (Exception e) {
            // missing or malformed "back" data: no back scheme
        }
        return null;
    }

    public BackSchemeInfo(String type, String scheme) {
        setType(type);
        setScheme(scheme);
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public SchemeBuilder getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = new SchemeBuilder(scheme);
    }
}
