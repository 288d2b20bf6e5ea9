/*
 * Keeps the message list of one tab and loads it page by page through NewsRepository. fetch builds
 * a query from the tab's cursor and skips a repeat of the same nonzero cursor. On success it
 * replaces the list for any mode but 4, and appends for mode 4. appendItems turns stored items
 * into display messages, marks where ids drop past the last refresh mark, and advances the cursor.
 * updateItems keeps a single load-more footer at the end.
 */
package com.baidu.drama.app.news.tab;

import android.content.Context;

import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.news.data.NewsItem;
import com.baidu.drama.app.news.data.NewsPage;
import com.baidu.drama.app.news.data.NewsQuery;
import com.baidu.drama.app.news.data.NewsRepository;
import com.baidu.drama.app.news.message.LoadMoreItem;
import com.baidu.drama.app.news.message.NewsMessage;
import com.baidu.drama.app.news.message.SystemMessage;

import common.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageTab extends NewsTab {
    private volatile CopyOnWriteArrayList<NewsMessage> items;
    private boolean hasMore;
    private long endCursor;
    /**
     * Cursor of the latest request, compared with endCursor to skip asking for the same page
     * twice.
     */
    private Long lastRequestCursor;
    /**
     * Holds the message id stored under refresh_last_time, not a clock time; it is compared
     * against message ids.
     */
    private long lastRefreshTime;
    private boolean loading;
    public final String tabName;
    /**
     * Id of the previous notification message placed; it is kept across pages so a separator can
     * fall on a page boundary.
     */
    private long lastId = 0;

    public MessageTab(String tabName) {
        this.items = new CopyOnWriteArrayList<>();
        this.endCursor = 0;
        this.lastRequestCursor = 0L;
        this.tabName = tabName;
        //从sp中取上次刷新新闻最新的时间
        this.lastRefreshTime = PrefUtils.getLong("refresh_last_time", tabName);
    }

    @Override
    public synchronized List<NewsMessage> getItems() {
        return items;
    }

    @Override
    public void load(Context context, TabCallback callback, int pageNum) {

        if (pageNum == 4) {
            fetch(context, callback, pageNum);
        } else {
            fetch(context, callback, pageNum);
        }
    }

    private synchronized void fetch(Context context, TabCallback callback, final int mode) {
        final NewsQuery query = new NewsQuery();
        query.uid = UserEntity.get().uid;
        // Reloading the mark here, before appendItems stores a new one, means separators compare
        // against the previous refresh.
        if (mode == 2
                || mode == 3) {
            // 刷新时重置游标
            lastRefreshTime = PrefUtils.getLong("refresh_last_time", tabName);
            endCursor = 0;
        }

        // A cursor of 0 never counts as a repeat, so first-page loads and refreshes always go out.
        // A nonzero cursor that has not moved since the last request is skipped, for example after
        // a page with no more items or after a failed load.
        if (lastRequestCursor == endCursor && lastRequestCursor != 0L) {
            // 同一次请求
            return;
        }
        query.endCursor = endCursor;
        lastRequestCursor = query.endCursor;
        loading = true;
        NewsRepository.getInstance().loadNews(query, new NewsRepository.LoadCallback() {
            @Override
            public void onPageLoaded(NewsPage newsPage) {
                if (newsPage == null) {
                    loading = false;
                    callback.onError(query.toString(), 6, "");
                    return;
                }
                if (mode != 4) {
                    synchronized (this) {
                        items.clear();
                    }
                }

                List<NewsItem> list = newsPage.items;
                if (list != null) {
                    appendItems(list, newsPage, mode);
                }
                loading = false;
                callback.onLoadSuccess(mode);
            }

            @Override
            public void onError(String error) {
                loading = false;
                callback.onError(query.toString(), 3, "");
            }
        });
    }

    private void appendItems(List<NewsItem> list, NewsPage page, int mode) {
        boolean updateTimeFlag = false;
        hasMore = page.hasMore;
        List<NewsMessage> totalList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            NewsItem item = list.get(i);
            NewsMessage newsMessage = null;
            if (item != null) {
                newsMessage = NewsMessage.parse(item.ext);
            }

            if (newsMessage instanceof SystemMessage) { // 插入系统消息
                totalList.add(newsMessage);
            } else { // 通知消息
                if (newsMessage != null) {
                    // Only the first notification message of a load other than mode 4 is stored as
                    // the new refresh mark. Its id must be numeric, or Long.parseLong throws.
                    if (mode != 4 && !updateTimeFlag) {
                        // 刷新刷新时间
                        PrefUtils.putLong("refresh_last_time", tabName,
                                Long.parseLong(newsMessage.getMsgId()));
                        updateTimeFlag = true;
                    }

                    long currentId = Long.parseLong(newsMessage.getMsgId());
                    // Example with a mark of 100 and ids 105, 102, 99: the separator goes only
                    // between 102 and 99, because every later id is already below the mark.
                    if (lastId > lastRefreshTime && currentId <= lastRefreshTime) {
                        // 插入separator
                        NewsMessage m = new NewsMessage();
                        m.setTplName("separator");
                        totalList.add(m);
                    }
                    lastId = currentId;
                    totalList.add(newsMessage);
                }
            }
        }
        updateItems(totalList, mode);
        // When there are no more pages the cursor is left as is, so the duplicate check in fetch
        // blocks another request for it.
        if (hasMore) {
            //说明还有下一页了
            endCursor = page.endCursor;
        }
    }

    private synchronized void updateItems(List<NewsMessage> moveList, int mode) {
        // An empty list with nothing new stays empty, with no footer.
        if (items.isEmpty()) {
            if (moveList.isEmpty()) {
                return;
            }
            items.addAll(moveList);

            LoadMoreItem footMessage = new LoadMoreItem();
            footMessage.setLoading(hasMore);
            footMessage.setTplName("loadmore");
            items.add(footMessage);

        } else {
            // If the footer is already last, it is moved below the new messages with its loading
            // flag set to hasMore; otherwise a new footer is appended.
            NewsMessage lastMessage = items.get(items.size() - 1);
            if (lastMessage == null
                    || !"loadmore".equals(lastMessage.getTplName())) {
                items.addAll(moveList);

                LoadMoreItem footMessage = new LoadMoreItem();
                footMessage.setLoading(hasMore);
                footMessage.setTplName("loadmore");
                items.add(footMessage);
            } else {
                ((LoadMoreItem) lastMessage).setLoading(hasMore);
                items.remove(items.size() - 1);
                items.addAll(moveList);
                items.add(lastMessage);
            }
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
