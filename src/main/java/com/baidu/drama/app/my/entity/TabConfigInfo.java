package com.baidu.drama.app.my.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A profile tab's "default_info": the text and link shown while the tab has no items. It travels
 * to the tab's fragment as the "tab_config" argument.
 */
public class TabConfigInfo implements Parcelable {
    private String text;
    private String url;

    public TabConfigInfo() {
    }

    protected TabConfigInfo(Parcel in) {
        text = in.readString();
        url = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabConfigInfo> CREATOR = new Creator<TabConfigInfo>() {
        @Override
        public TabConfigInfo createFromParcel(Parcel in) {
            return new TabConfigInfo(in);
        }

        @Override
        public TabConfigInfo[] newArray(int size) {
            return new TabConfigInfo[size];
        }
    };
}
