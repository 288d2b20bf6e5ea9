/*
 * Serves the feed's detail entities to RefreshListeners as a Refreshable, in one of two modes.
 * Normally items, the has-more flag and loading come from the container's data list and
 * dataLoader. enterLinkageMode snapshots the container's entities and a copy of the loader task,
 * so later pages fill a private list; exitLinkageMode discards both. New pages reach listeners
 * through dispatchLinkageData. scrollToPosition maps a linkage index back to the feed and scrolls
 * through FeedAction's pause-aware queue.
 */
package com.baidu.drama.app.feed.framework;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.drama.app.refresh.Refreshable;

/**
 *  Linkage
 */
public class FeedLinkage implements Refreshable {
    protected FeedContainer container;
    private ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();
    /**
     * Selects whether getItems, isEmpty and reset use the private snapshot or the container.
     */
    private boolean linkageMode = false;
    private FeedLinkageDataList linkageList = null;
    /**
     * Both stay null if enterLinkageMode found no entities, so reset then does nothing and
     * getItems returns null.
     */
    private RefreshTask linkageTask = null;

    private boolean hasMore = true;

    public FeedLinkage(FeedContainer container) {
        this.container = container;
    }

    @Override
    public List getItems() {
        return getLinkageList();
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        if (linkageMode) {
            return hasMore;
        } else {
            return container.feedState.hasMore;
        }
    }

    public FeedLinkageDataList getLinkageList() {
        if (linkageMode) {
            return linkageList;
        } else {
            return container.dataList.getLinkageEntityList();
        }
    }

    @Override
    public void reset() {
        // Both branches mark the task PULL_UP_DETAIL and load the next page; startLoadMore ignores
        // the call while that task is loading.
        if (linkageMode) {
            if (linkageTask == null) {
                return;
            }
            linkageTask.setState(com.baidu.drama.app.feed.framework.RefreshState.PULL_UP_DETAIL);
            linkageTask.startLoadMore();
        } else {
            container.dataLoader.setState(com.baidu.drama.app.feed.framework.RefreshState.PULL_UP_DETAIL);
            container.dataLoader.startLoadMore();
        }
    }

    @Override
    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String getKey() {
        return "feed:" + hashCode();
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException("没有实现这种操作");
    }

    /**
     * 让所有的监听器显示数据
     */
    public void dispatchLinkageData(List<FeedEntity> linkage) {
        for (RefreshListener listener : listeners) {
            listener.onItemsLoaded(linkage);
        }
    }

    public void notifyLinkageChanged() {
        for (RefreshListener listener : listeners) {
            // Signals every listener through onError.
            listener.onError();
        }
    }

    public void enterLinkageMode() {
        linkageMode = true;

        FeedLinkageDataList linkage = container.dataList.getLinkageEntityList();
        // The mode stays on even with no entities, leaving the snapshot and task null.
        if (linkage.size() <= 0) {
            return;
        }

        linkageList = new FeedLinkageDataList();
        linkageList.addAll(linkage);
        // The copy has no callback and starts idle, so pages loaded here never reach the container
        // loader's callback.
        linkageTask = container.dataLoader.copyTask();

        linkageTask.setCallback(new RefreshTask.Callback2() {
            // Page for listeners: created by onEmpty on a load-more (type 2), then sent and
            // cleared by onResult. Entities reach it only if the task calls notifyEmpty before
            // dispatchData.
            FeedLinkageDataList loadedList;

            @Override
            public void onEmpty(int refreshType) {
                if (refreshType == 2) {
                    loadedList = new FeedLinkageDataList();
                }
            }

            @Override
            public void onData(int templateId, JSONObject json) throws JSONException {
                FeedItemFactory factory = container.feedTemplates.get(templateId);
                if (factory != null) {
                    FeedItem item = factory.parseItem(json);
                    // Every parsed entity extends the snapshot; only entities with template id 2
                    // also join the page for listeners.
                    if (item != null && item.getEntity() != null && linkageList != null) {
                        linkageList.add(item.getEntity());

                        if (templateId == 2 && loadedList != null) {
                            loadedList.add(item.getEntity());
                        }
                    }
                }
            }

            @Override
            public void onResult(int refreshType, boolean more, JSONObject extra) {
                hasMore = more;
                // Sends null if no load-more onEmpty came before this result.
                dispatchLinkageData(loadedList);
                loadedList = null;
            }

            @Override
            public void onEntity(FeedLayoutConfig feedlayinfoEntity) {
                // nothing to do
            }

            @Override
            public void onCodeError(int refreshType, String msg, int errorCode) {
                // nothing to do
            }

            @Override
            public void onMessage(int refreshType, String message) {
                // nothing to do
            }

            @Override
            public void onError(int refreshType, String errorMsg) {
                // nothing to do
            }
        });
    }

    public void exitLinkageMode() {
        linkageMode = false;
        linkageList = null;
        linkageTask = null;
    }

    public boolean isLinkageMode() {
        return linkageMode;
    }

    public void scrollToPosition(int position) {
        if (isLinkageMode()) {
            return;
        }
        // A negative mapped index means no match, so nothing scrolls.
        int realPos = container.dataList.getOriginalPosition(position);
        if (realPos < 0) {
            return;
        }
        container.setScrollPosition(realPos);
        Runnable task = container.getFeedAction().createScrollTask(realPos);
        if (task == null) {
            task = new ScrollRunnable(realPos);
        }
        // Runs now or waits until the action resumes.
        container.getFeedAction().postWhenReady(task);
    }

    private class ScrollRunnable implements Runnable {
        private int position = 0;

        public ScrollRunnable(int pos) {
            position = pos;
        }

        @Override
        public void run() {
            container.recyclerView.scrollToPosition(position);
        }

        @Override
        public boolean equals(Object obj) {
            // Compares class names only, so any two ScrollRunnables are equal and a queued scroll
            // is replaced by the newest one, whatever its position.
            return getClass().getName().equals(obj.getClass().getName());
        }
    }
}
