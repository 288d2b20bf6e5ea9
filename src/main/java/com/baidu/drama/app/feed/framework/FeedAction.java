/*
 * Runs adapter notifications, item removal, preloading, visible-range queries and scrolling
 * against a FeedContainer's RecyclerView and data list. Update notifications go through
 * postWhenReady. That method runs a task at once unless the action is paused. While paused it
 * queues the task, keeping only the newest of equal tasks, until setPaused(false) drains the queue
 * in order. Most methods read container fields without null checks, so the container, its
 * RecyclerView and adapter must exist before they are called.
 */
package com.baidu.drama.app.feed.framework;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.drama.app.applog.PageInfoProvider;

import java.util.Iterator;
import java.util.LinkedList;

public class FeedAction {
    protected FeedContainer container;
    private boolean paused = false;
    /**
     * Deferred tasks in arrival order; never holds two equal tasks, because postWhenReady removes
     * the earlier one first.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private PageInfoProvider logProvider;
    /**
     * Extra items after the last visible one to preload; it stays 0, so only that item itself is
     * preloaded.
     */
    private int preloadCount = 0;

    public FeedAction(FeedContainer container) {
        this.container = container;
    }

    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    public PageInfoProvider getLogProvider() {
        return logProvider;
    }


    public String getFeedKey() {
        if (container != null) {
            return container.getLandDataManage().getKey();
        }
        return "";
    }

    /**
     * Loops until the queue is empty, so tasks queued while draining run in the same pass.
     * setPaused calls this before clearing paused, so such tasks are queued rather than run
     * inline.
     */
    void runPendingTasks() {
        while (pendingTasks.size() > 0) {
            pendingTasks.removeFirst().run();
        }
    }

    /**
     * 未暂停时立即执行；暂停时放入队列（相同的任务只保留最后一个），恢复后依次执行
     */
    @Deprecated
    public void postWhenReady(Runnable task) {
        if (!paused) {
            task.run();
        } else {
            // Two ScrollRunnables for positions 3 then 8 leave only the one for 8 queued.
            Iterator<Runnable> iter = pendingTasks.iterator();
            while (iter.hasNext()) {
                if (iter.next().equals(task)) {
                    iter.remove();
                }
            }
            pendingTasks.addLast(task);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void setPaused(boolean paused) {
        // Drains only on a change from paused to resumed.
        if (!paused && this.paused) {
            runPendingTasks();
        }
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void reloadAll() {
        container.feedState.hasError = false;
        // Index dataList.size() is the adapter row just past the last data item; it is refreshed
        // before more data is requested.
        container.recyclerView.getAdapter().notifyItemChanged(container.dataList.size());
        container.dataLoader.startLoadMore();
    }

    public void notifyItemChanged(final int position) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                container.recyclerView.getAdapter().notifyItemChanged(position);
            }
        });
    }

    public void updateItem(final int position, final Object payload) {
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                container.recyclerView.getAdapter().notifyItemChanged(position, payload);
            }
        });
    }

    /**
     * 注意这里是强制刷新
     */
    public void removeItem(int itemIndex) {
        // Only removed items that carry an entity trigger notifyLinkageChanged; the full refresh
        // below runs at once even while paused.
        if (container.dataList.remove(itemIndex).getEntity() != null) {
            container.landDataManage.notifyLinkageChanged();
        }
        container.recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void preloadVisibleItems() {
        FeedDataList items = container.dataList;
        int start = getLastVisiblePosition();

        // Nothing is preloaded for four or fewer items, or for an invalid last visible position
        // such as -1.
        if (items.size() > 4) {
            if (start >= 0 && start < items.size()) {
                // Inclusive range clamped to the list end: size 10, start 9, preloadCount 2
                // preloads index 9 only.
                for (int i = start; i <= start + preloadCount && i < items.size(); i++) {
                    FeedItem item = items.get(i);
                    item.preload();
                }
            }
        }
    }

    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = container.recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate one entry per span; the larger of the first
            // two entries is used.
            int[] pos = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            return Math.max(pos[0], pos[1]);
        } else {
            return 0;
        }
    }

    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager lm = container.recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] pos = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            return Math.min(pos[0], pos[1]);
        } else {
            return 0;
        }
    }

    public int getChildCount() {
        return container.recyclerView.getLayoutManager().getChildCount();
    }

    public View getChildAt(int index) {
        return container.recyclerView.getLayoutManager().getChildAt(index);
    }

    public int getChildPosition(View view) {
        return container.recyclerView.getLayoutManager().getPosition(view);
    }

    public void scrollToPosition(int position) {
        if (container == null || container.recyclerView == null || container.recyclerView.getAdapter() == null) {
            return;
        }

        container.recyclerView.scrollToPosition(position);
        final int pos = position;
        // Deferred to the next message-loop pass so the target view has been laid out after the
        // jump above.
        container.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = container.recyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager.canScrollVertically()) {
                    View firstItem = container.recyclerView.getLayoutManager().findViewByPosition(pos);
                    if (firstItem != null && firstItem.getLayoutParams() != null) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) firstItem.getLayoutParams();
                        // Offset of the view's top edge excluding its margin; for items other than
                        // 0 whose top is not already 0, the top decoration height is added.
                        int top = layoutManager.getDecoratedTop(firstItem) - params.topMargin;
                        if (pos != 0 && top != 0) {
                            top += layoutManager.getTopDecorationHeight(firstItem);
                        }
                        int paddingTop = layoutManager.getPaddingTop();
                        // Leaves the item just below the top padding: decorated top 300, margin
                        // 10, decoration 20, padding 16 and position 5 give 310 - 16 = 294 pixels.
                        container.recyclerView.smoothScrollBy(0, top - paddingTop);
                    }
                }
            }
        });
    }

    /**
     * Subclasses may return a custom task; null makes FeedLinkage.scrollToPosition use its own
     * ScrollRunnable.
     */
    public Runnable createScrollTask(int targetPosition) {
        return null;
    }

}
