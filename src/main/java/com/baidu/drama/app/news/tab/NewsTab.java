/*
 * Contract for a news tab's loading, paging state and item list. createTab returns a MessageTab
 * for the name "message" and throws IllegalArgumentException for any other name.
 */
package com.baidu.drama.app.news.tab;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.drama.app.news.message.NewsMessage;

import java.util.List;

public abstract class NewsTab {


    public abstract void load(Context context, TabCallback callback, int pageNum);

    public abstract boolean hasMore();

    public abstract boolean isLoading();

    public abstract List<NewsMessage> getItems();

    public static NewsTab createTab(String tab) {
        NewsTab newsTab;
        if (TextUtils.equals(tab, "message")) {
            newsTab = new MessageTab(tab);
        } else {
            throw new IllegalArgumentException("tab is not exit");
        }
        return newsTab;
    }

}
