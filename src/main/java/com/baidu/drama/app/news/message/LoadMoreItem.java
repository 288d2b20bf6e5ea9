/*
 * Carries the footer's loading flag, which LoadMoreViewHolder reads to show or hide its animation.
 */
package com.baidu.drama.app.news.message;

/**
 * List item backing the load-more footer.
 */
public final class LoadMoreItem extends NewsMessage {
    private boolean loading;

    public final boolean isLoading() {
        return loading;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }
}
