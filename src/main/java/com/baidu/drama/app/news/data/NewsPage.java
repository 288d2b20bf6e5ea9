/*
 * One page of items plus its paging cursor; a new page is empty, with an empty tip and hasMore
 * false.
 */
package com.baidu.drama.app.news.data;

import java.util.ArrayList;
import java.util.List;

public class NewsPage {
    public boolean hasMore;
    public long endCursor;
    public List<NewsItem> items;
    public long timeStamp;
    public String tip;

    public NewsPage() {
        items = new ArrayList<>();
        tip = "";
        hasMore = false;
    }
}
