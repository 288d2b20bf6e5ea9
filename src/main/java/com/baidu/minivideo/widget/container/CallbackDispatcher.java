/*
 * Sends each page change event to a list of listeners in the order they were added. Listeners can
 * only be added, never removed here. A ConcurrentModificationException thrown during a dispatch
 * loop, such as from a listener that changes the list, is rethrown as IllegalStateException.
 */
package com.baidu.minivideo.widget.container;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

final class CallbackDispatcher extends PageContainer.OnPageChangeListener {
    /**
     * Duplicates are allowed, so a listener added twice gets every event twice.
     */
    private final List<PageContainer.OnPageChangeListener> mCallbacks;

    public CallbackDispatcher(int expectedCount) {
        // expectedCount only sets the starting capacity. The list still grows past it.
        mCallbacks = new ArrayList<PageContainer.OnPageChangeListener>(expectedCount);
    }

    public void addCallback(PageContainer.OnPageChangeListener callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            // If a listener throws anything other than ConcurrentModificationException, the loop
            // stops and the later listeners miss the event.
            for (PageContainer.OnPageChangeListener callback : mCallbacks) {
                callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        } catch (ConcurrentModificationException ex) {
            throwConcurrentModification(ex);
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            for (PageContainer.OnPageChangeListener callback : mCallbacks) {
                callback.onPageSelected(position);
            }
        } catch (ConcurrentModificationException ex) {
            throwConcurrentModification(ex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            for (PageContainer.OnPageChangeListener callback : mCallbacks) {
                callback.onPageScrollStateChanged(state);
            }
        } catch (ConcurrentModificationException ex) {
            throwConcurrentModification(ex);
        }
    }

    /**
     * Keeps the original exception as the cause, so its stack trace shows where the iteration
     * failed.
     */
    private void throwConcurrentModification(ConcurrentModificationException ex) {
        throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", ex);
    }
}
