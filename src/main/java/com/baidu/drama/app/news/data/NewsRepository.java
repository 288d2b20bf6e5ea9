/*
 * Loads message pages from the server, caches them locally and hands the result back. loadNews
 * sends the request and parses a successful response into a NewsPage. A single-thread executor
 * then saves the items through NewsDao and may replace the page with one read back from the
 * database. Results from that work are posted to the main looper, while request failures and login
 * cancellation call onError directly from the network callbacks.
 */
package com.baidu.drama.app.news.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.login.LoginCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRepository {

    public interface LoadCallback {
        void onPageLoaded(NewsPage page);

        void onError(String error);
    }

    private static NewsRepository instance = null;
    private ExecutorService mExecutor;
    private Handler mHandler;
    private NewsDao dao;

    /**
     * Builds the one shared instance lazily under a class lock, checking again inside the lock so
     * two racing first calls create only one instance.
     */
    public static NewsRepository getInstance() {
        if (instance == null) {
            synchronized (NewsRepository.class) {
                if (instance == null) {
                    instance = new NewsRepository();
                }
            }
        }
        return instance;
    }

    private NewsRepository() {
        // One worker thread runs all database work, so saves and queries from successive loads
        // never overlap.
        mExecutor = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
        dao = new NewsDao();
    }

    private NewsPage parsePage(JSONObject json, NewsQuery query) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        NewsPage page = new NewsPage();
        // has_more counts only when it is a positive integer; a missing key gives 0, which means
        // false.
        page.endCursor = data.optLong("end_cursor");
        page.hasMore = data.optInt("has_more") > 0;

        JSONArray array = data.optJSONArray("list");
        for (int i = 0; i < array.length(); ++i) {
            JSONObject ele = array.getJSONObject(i);
            NewsItem item = NewsItem.fromJson(ele);
            // Each item is tagged with the requested catalog so it is saved and later queried
            // under that catalog.
            item.catalog = query.catalog;
            page.items.add(item);
        }

        return page;
    }

    public void loadNews(final NewsQuery query, final LoadCallback callback) {
        ApiRequest request = new ApiRequest() {
            @Override
            public String getPath() {
                return "message/messagecenter";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                // The first page (cursor 0) is requested without an end_cursor parameter.
                if (query.endCursor != 0) {
                    params.add(Pair.create("end_cursor", String.valueOf(query.endCursor)));
                }
                return params;
            }
        };

        ApiClient.getInstance().send(request, new LoginRetryCallback(
                new ResultListener() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            NewsPage page = parsePage(json, query);
                            mExecutor.submit(new SaveAndNotifyTask(page, query, callback));
                        } catch (Exception exp) {
                            // Parse errors are reported the same way as network failures.
                            onFailure(exp);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onError(e.getMessage());
                    }
                },
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Once the user logs in, the same query and callback are retried from the
                        // start.
                        loadNews(query, callback);
                    }

                    @Override
                    public void onCancel() {
                        callback.onError(LoginRetryCallback.Companion.getHint());
                    }
                }
        ));
    }

    private class SaveAndNotifyTask implements Runnable {
        private NewsPage page;
        private NewsQuery query;
        private LoadCallback callback;

        public SaveAndNotifyTask(NewsPage page, NewsQuery query, LoadCallback callback) {
            this.page = page;
            this.query = query;
            this.callback = callback;
            if (page.hasMore) {
                query.count = page.items.size();
            }
        }

        @Override
        public void run() {
            try {
                boolean succeed = dao.saveNewsList(page.items);
                // When the server reports no further pages, the page is re-read from the local
                // table from the same cursor. That returns up to query.count non-invalid rows,
                // newest id first, and can include items cached by earlier loads. The server
                // page's timeStamp and tip are copied onto it, and a null result falls back to the
                // server page.
                if (succeed && !page.hasMore) {
                    final NewsPage p = dao.queryPage(query);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (p == null) {
                                callback.onPageLoaded(page);
                            } else {
                                p.timeStamp = page.timeStamp;
                                p.tip = page.tip;
                                callback.onPageLoaded(p);
                            }
                        }
                    });
                } else {
                    // A failed save, or a server page with more to come, is delivered as received.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPageLoaded(page);
                        }
                    });
                }
            } catch (final Exception exp) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(exp.getMessage());
                    }
                });
            }
        }
    }
}
