/*
 * Base for one feed loading job with three entry points. startInitialLoad, refresh and
 * startLoadMore set refreshType to 0, 1 and 2 and call the matching abstract hook, but only when
 * no load is in progress. Subclasses report back through the protected notify and dispatch
 * methods, which forward to the single Callback2 with the current refreshType. Error, message and
 * code reports and notifyResult clear the loading flag. notifyEntity, notifyEmpty and dispatchData
 * leave it set.
 */
package com.baidu.drama.app.feed.framework;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class RefreshTask implements Cloneable{
    private boolean loading = false;
    private RefreshState state;
    /**
     * Tagged on every callback: 0 initial load, 1 refresh, 2 load more.
     */
    private int refreshType = 0;
    private Callback2 callback = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copyTask, so a clone starts idle with no callback, or is null if cloning
        // fails.
        return copyTask();
    }

    public int getRefreshType() {
        return refreshType;
    }

    public void setState(RefreshState state) {
        this.state = state;
    }

    public RefreshState getState() {
        return state;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean startInitialLoad() {
        // Rejects overlapping loads: returns false without changing refreshType while a load runs.
        if (loading) {
            return false;
        }
        refreshType = 0;
        loading = true;
        onInitialLoad();
        return true;
    }

    public boolean startLoadMore() {
        if (loading) {
            return false;
        }
        loading = true;
        refreshType = 2;
        onLoadMore();
        return true;
    }

    public boolean refresh() {
        if (loading) {
            return false;
        }
        loading = true;
        refreshType = 1;
        onRefresh();
        return true;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    protected void dispatchData(int templateId, JSONObject json) throws JSONException {
        if (callback != null) {
            callback.onData(templateId, json);
        }
    }

    protected final void notifyError(String msg) {
        loading = false;

        if (callback != null) {
            callback.onError(refreshType, msg);
        }
    }

    protected final void notifyCodeError(String msg) {
        loading = false;
        if (callback != null) {
            callback.onCodeError(refreshType, msg, 0);
        }
    }

    protected final void notifyMessage(String msg) {
        loading = false;
        if (callback != null) {
            callback.onMessage(refreshType, msg);
        }
    }

    protected final void notifyCode(String msg, int errorCode) {
        loading = false;
        if (callback != null) {
            callback.onCodeError(refreshType, msg, errorCode);
        }
    }

    /**
     * The callback runs while loading is still true, so a callback that starts another load on
     * this task gets false.
     */
    protected final void notifyResult(boolean more, JSONObject json) {
        if (callback != null) {
            callback.onResult(refreshType, more, json);
        }

        loading = false;
    }

    protected final void notifyEntity(FeedLayoutConfig feedLayoutConfig) {
        if (callback != null) {
            callback.onEntity(feedLayoutConfig);
        }
    }

    protected final void notifyEmpty(JSONObject json) {
        if (callback != null) {
            callback.onEmpty(refreshType);
        }
    }

    public RefreshTask copyTask() {
        try {
            // Object.clone copies every field shallowly, including refreshType and subclass
            // fields; the copy then starts idle, in state PULL_UP, with no callback.
            RefreshTask task = (RefreshTask)super.clone();
            task.loading = false;
            task.state = RefreshState.PULL_UP;
            task.callback = null;

            return task;
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract void onInitialLoad();

    protected abstract void onLoadMore();

    protected abstract void onRefresh();


    public interface Callback2 {
        /**
         * JSONException thrown here passes through dispatchData to the subclass.
         */
        void onData(int templateId, JSONObject jsonObject) throws JSONException;

        void onResult(int refreshType, boolean more, JSONObject extra);

        void onError(int refreshType, String errorMsg);

        void onMessage(int refreshType, String message);

        void onCodeError(int refreshType, String msg, int errorCode);
        void onEmpty(int refreshType);

        void onEntity(FeedLayoutConfig feedlayinfoEntity);
    }
}
