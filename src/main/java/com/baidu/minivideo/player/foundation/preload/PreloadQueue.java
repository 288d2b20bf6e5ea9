/*
 * Keeps pending PreloadItems ordered by index in a TreeMap that holds at most one item per index.
 * It has no locking, and PreloadScheduler touches it only from its handler thread.
 */
package com.baidu.minivideo.player.foundation.preload;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PreloadQueue {

    private TreeMap<Integer, PreloadItem> itemsByIndex;

    public PreloadQueue() {
        itemsByIndex = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Subtraction orders indices ascending as long as their difference fits in an int.
                return o1 - o2;
            }
        });
    }

    public void addItem(PreloadItem item) {
        if (item == null) {
            return;
        }

        // If an item with the same index and URL is already queued, the existing one is kept along
        // with its state. A different URL at that index replaces it.
        if (itemsByIndex.containsKey(item.index)) {
            PreloadItem itemExisted = itemsByIndex.get(item.index);
            if (TextUtils.equals(itemExisted.url, item.url)) {
                return;
            }
        }

        itemsByIndex.put(item.index, item);
    }

    public void addAll(List<PreloadItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        int size = items.size();
        for(int i = 0; i< size; i++) {
            addItem(items.get(i));
        }
    }

    public PreloadItem pollNextAfter(int position) {
        // higherEntry is strictly greater, so PreloadScheduler passes currentIndex - 1 to include
        // the item at currentIndex itself. With queue {2, 5}, pollNextAfter(2) removes and returns
        // 5.
        Map.Entry<Integer, PreloadItem> entry = itemsByIndex.higherEntry(position);
        return entry == null ? null : itemsByIndex.remove(entry.getKey());
    }

    public PreloadItem pollFirst() {
        Map.Entry<Integer, PreloadItem> entry = itemsByIndex.pollFirstEntry();
        return entry == null ? null : entry.getValue();
    }

    public int size() {
        return itemsByIndex.size();
    }

    public void clear() {
        itemsByIndex.clear();
    }
}
