/*
 * Parameters for loading one page; the defaults ask for the first page (endCursor 0) of ten items.
 */
package com.baidu.drama.app.news.data;

public class NewsQuery {
    public long endCursor;
    public int count;
    public String uid;
    public String catalog;
    public long id;
    public int mode;

    public NewsQuery() {
        endCursor = 0;
        count = 10;
        catalog = "zan";
        mode = 1;
    }

    @Override
    public String toString() {
        // This string is what MessageTab passes as the message to TabCallback.onError.
        return "endCursor=" + endCursor +
                "count=" + count +
                "id=" + id +
                "uid" + uid;
    }
}
