/*
 * Schedules prefetching of PreloadItems on PlayerManager's "PlayerJob" looper. Public calls only
 * post messages, and handleMessage, running on that thread, owns the PreloadQueue. startPreload
 * discards pending work and prefetches its item directly. enqueueItem queues an item and then
 * prefetches the nearest queued item at or after its index. After each prefetch, a preload message
 * re-enqueues the item if preloadSuccess is false and then moves to the next one. clear() sets the
 * idle and cleared flags, which make later preload messages do nothing.
 */
package com.baidu.minivideo.player.foundation.preload;

import android.os.Handler;
import android.os.Message;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.minivideo.player.foundation.PlayerManager;
import com.baidu.minivideo.player.foundation.dns.HttpDnsResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadScheduler implements Handler.Callback {

    private volatile boolean idle = true;
    private PreloadQueue preloadQueue;
    private Handler mHandler;
    private volatile boolean cleared;
    private PreloadItem currentItem;
    /**
     * Counts prefetches in flight. preloadNext starts a new one only while this is below 4.
     */
    private AtomicInteger runningCount;

    public static final PreloadScheduler getInstance() {

        return InstanceHolder.instance;
    }

    private PreloadScheduler() {
        preloadQueue = new PreloadQueue();
        // Binding the handler to the job looper makes handleMessage run on the "PlayerJob" thread.
        // Building this singleton therefore also creates PlayerManager and its thread.
        mHandler = new Handler(PlayerManager.getInstance().getLooper(), this);
        runningCount = new AtomicInteger(0);
    }

    public void enqueueItem(PreloadItem item) {
        if (item == null) {
            return;
        }

        List<PreloadItem> items = new ArrayList<>();
        items.add(item);
        // The item's own index becomes arg1, so preloadNext starts its search at this item.
        sendEnqueueMessage(items, item.index);
    }

    public void startPreload(PreloadItem item) {
        if (item == null) {
            return;
        }
        // clear() drops pending messages and posts the queue-clear message. Because the handler is
        // FIFO, the queue is emptied before the start message below runs. The flags are then reset
        // so later preload messages are not ignored.
        clear();
        idle = false;
        cleared = false;
        currentItem = item;
        sendStartMessage(item);
    }

    private void preloadNext(int currentIndex) {
        if (runningCount.get() < 4 && preloadQueue.size() > 0 && currentIndex >= 0) {
            // With currentIndex 3 and queue {2, 3, 5}, this polls 3. With queue {2, 5} it polls 5,
            // and 2 stays queued. A negative currentIndex skips polling entirely.
            PreloadItem poll = preloadQueue.pollNextAfter(currentIndex - 1);
            if (poll != null) {
                prefetchItem(poll);
            }
        }
    }

    public void markIdle() {
        idle = true;
    }

    public void stopPrefetch() {
        if (currentItem != null) {
            CyberPlayerManager.stopPrefetch(currentItem.url);
        }
    }

    public void clear() {
        markIdle();
        cleared = true;
        currentItem = null;
        // Passing null removes every pending message and runnable on this handler, including
        // unhandled enqueue and start messages.
        mHandler.removeCallbacksAndMessages(null);
        // clear message
        mHandler.sendMessage(Message.obtain(mHandler, 6));
    }

    private void handlePreload(PreloadItem item) {
        if (item == null) {
            return;
        }
        // An item whose preloadSuccess is false is put back through an enqueue message, and that
        // message triggers another preloadNext.
        if (!item.preloadSuccess) {
            enqueueItem(item);
        }

        preloadNext(item.index);
    }


    private void prefetchItem(PreloadItem preloadItem) {
        runningCount.incrementAndGet();
        // The size is cast to int, so values above Integer.MAX_VALUE wrap.
        CyberPlayerManager.prefetch(preloadItem.url, null, null, 0, (int) preloadItem.preCacheSize, new HttpDnsResolver());
        // The flag is set once prefetch returns, so handlePreload will not re-enqueue this item.
        preloadItem.preloadSuccess = true;
        runningCount.decrementAndGet();
        sendPreloadMessage(preloadItem);
    }

    private void prefetchSilently(PreloadItem preloadItem) {
        if (preloadItem == null) {
            return;
        }

        // Unlike prefetchItem, this leaves runningCount alone and posts no follow-up message, so
        // starting an item does not chain further prefetches.
        CyberPlayerManager.prefetch(preloadItem.url, null, null, 0, (int) preloadItem.preCacheSize, new HttpDnsResolver());
        preloadItem.preloadSuccess = true;
    }

    private void sendEnqueueMessage(List<PreloadItem> items, int currentPreloadIndex) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = items;
        msg.arg1 = currentPreloadIndex;
        mHandler.sendMessage(msg);
    }

    private void sendPreloadMessage(PreloadItem preloadItem) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = preloadItem;
        mHandler.sendMessage(msg);
    }

    private void sendStartMessage(PreloadItem item) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = item;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // enqueue
            case 2: {
                List<PreloadItem> items = (List<PreloadItem>) msg.obj;
                int lastPreloadIndex = msg.arg1;
                if (items == null || items.size() == 0) {
                    break;
                }
                preloadQueue.addAll(items);
                preloadNext(lastPreloadIndex);
                break;
            }
            // preload
            case 3: {
                // Once markIdle or clear has run, preload messages stop here and the prefetch
                // chain ends.
                if (preloadQueue.size() == 0 || idle || cleared) {
                    break;
                }

                PreloadItem item = (PreloadItem) msg.obj;
                if (item == null) {
                    // A message without an item falls back to the lowest queued index.
                    item = preloadQueue.pollFirst();
                }
                handlePreload(item);

                break;
            }
            // next
            case 4: {
                int lastPreloadIndex = msg.arg1;
                preloadNext(lastPreloadIndex);

                break;
            }
            // start
            case 5: {
                prefetchSilently((PreloadItem) msg.obj);
                break;
            }
            // clear
            case 6: {
                preloadQueue.clear();
                break;
            }
            default:
                break;
        }
        // Returning false lets Handler.handleMessage run as well, and that method does nothing on
        // a plain Handler.
        return false;
    }

    private static class InstanceHolder {
        private static final PreloadScheduler instance = new PreloadScheduler();
    }
}
