/*
 * Keeps feed items in list order alongside a second list holding only the entities of items that
 * have one, used for linkage. mIndexMapping links each item position to its entity's position in
 * that second list and is shifted on positional insert and remove. When duplicate removal is
 * enabled, items whose url was already seen are rejected, and addAll also removes them from the
 * caller's collection. clear resets the items, entities, mapping and seen urls together.
 */
package com.baidu.drama.app.feed.framework;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 数据管理类
 */
public class FeedDataList extends ArrayList<FeedItem> {

    // 数据用来去重判断的唯一标识
    private Set<String> mFeedModelIdSet;

    /**
     * Maps an item position to an index in mLinkageEntityList; only positions whose item has an
     * entity have a key.
     */
    @Deprecated
    private HashMap<Integer, Integer> mIndexMapping = new HashMap<>();
    // 数据联动
    private FeedLinkageDataList mLinkageEntityList;
    // 是否已经同步数据
    private boolean mIsSynData = false;
    // 是否开启了自动排重
    private boolean mIsRemoveRepetition = false;

    /**
     * 构造函数
     */
    public FeedDataList() {
        mLinkageEntityList = new FeedLinkageDataList();
        mFeedModelIdSet = new HashSet<>();
    }

    public FeedLinkageDataList getLinkageEntityList() {
        return mLinkageEntityList;
    }

    @Override
    public boolean add(FeedItem item) {
        // Duplicates are refused before any bookkeeping, so neither the mapping nor the entity
        // list changes for them.
        if (judgeRepetition(item)) {
            return false;
        }

        FeedEntity entity = item.getEntity();
        if (entity != null) {
            // The new item's position is the current size, and its entity goes to the end of the
            // linkage list.
            mIndexMapping.put(size(),mLinkageEntityList.size());
            mLinkageEntityList.add(entity);
        }
        return super.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends FeedItem> collection) {
        // index tracks where each kept item will land, advancing only for items that are not
        // removed as duplicates.
        int index = size();
        Iterator<? extends FeedItem> iterator = collection.iterator();
        while(iterator.hasNext()) {
            FeedItem feedItem = iterator.next();
            if (judgeRepetition(feedItem)) {
                // Duplicates are removed from the caller's own collection, so super.addAll appends
                // only the items that were kept.
                iterator.remove();
            } else {
                if (feedItem.getEntity() != null ) {
                    mIndexMapping.put(index, mLinkageEntityList.size());
                    mLinkageEntityList.add(feedItem.getEntity());
                }
                index += 1;
            }

        }
        // The base addAll runs after the loop, so positions recorded in the mapping follow the
        // order the items will be stored in.
        return super.addAll(collection);
    }
    @Override
    public void add(int index, FeedItem item) {
        if (judgeRepetition(item)) {
            return;
        }
        boolean hasEntity = item != null && item.getEntity() != null;
        // The new entity's linkage position is the number of mapped positions before index, e.g.
        // keys 0, 2 and 3 with index 1 give 1.
        int linkagePos = 0;
        for (Integer key : mIndexMapping.keySet()) {
            if (key < index) {
                linkagePos++;
            }
        }
        // Continuing that example, keys 2 and 3 move to 3 and 4, values from 1 upward grow by one,
        // and position 1 then maps to 1.
        shiftIndexMapping(index, 1, linkagePos, hasEntity ? 1 : 0);
        if (hasEntity) {
            mIndexMapping.put(index, linkagePos);
            mLinkageEntityList.add(linkagePos, item.getEntity());
        }
        super.add(index, item);
    }

    @Override
    public FeedItem remove(int index) {
        // The mapping entry is removed before shifting, e.g. {0:0, 1:1, 3:2} with remove(1) drops
        // linkage entry 1 and ends as {0:0, 2:1}.
        Integer linkageIndex = mIndexMapping.remove(index);
        if (linkageIndex != null) {
            mLinkageEntityList.remove(linkageIndex.intValue());
        }
        FeedItem feedModel = super.remove(index);
        // Later positions move down by one, and linkage values move down only when a linkage entry
        // was actually removed.
        shiftIndexMapping(index, -1, linkageIndex != null ? linkageIndex : 0, linkageIndex != null ? -1 : 0);
        mFeedModelIdSet.remove(feedModel.url);
        return feedModel;
    }

    /**
     * Builds a fresh map rather than editing keys in place, so shifted keys cannot collide with
     * keys that are not yet moved.
     */
    private void shiftIndexMapping(int index, int delta, int linkageIndex, int linkageDelta) {
        HashMap<Integer, Integer> shifted = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : mIndexMapping.entrySet()) {
            int key = e.getKey();
            int value = e.getValue();
            shifted.put(key >= index ? key + delta : key, value >= linkageIndex ? value + linkageDelta : value);
        }
        mIndexMapping = shifted;
    }

    private boolean judgeRepetition(FeedItem item) {
        // Set.add both tests and records the url, so the first item with a given url is accepted
        // and later ones are rejected; empty urls are never deduplicated.
        return mIsRemoveRepetition && !TextUtils.isEmpty(item.url) && !mFeedModelIdSet.add(item.url);
    }

    /**
     * 判断entity是否在mLinkageEntityList中存在
     * @param entity FeedEntity
     * @return position
     */
    public int indexOfBaseEntityList(FeedEntity entity) {
        return mLinkageEntityList.indexOf(entity);
    }

    @Override
    public void clear() {
        mIndexMapping.clear();
        mLinkageEntityList.clear();
        mFeedModelIdSet.clear();
        super.clear();
    }

    /**
     * 是否已经同步数据
     * @return boolean
     */
    public boolean isSynData() {
        return mIsSynData;
    }

    /**
     * 设置是否已经同步数据
     * @param isSynData 是否已经同步数据
     */
    public void setSynData(boolean isSynData) {
        mIsSynData = isSynData;
    }

    public void setRemoveRepetitionState(boolean isRemove) {
        this.mIsRemoveRepetition = isRemove;
    }

    /**
     * To get original position of the entity in current list.
     * @return Current visible position, return -1 means the item is not in list
     */
    public int getOriginalPosition(int linkageListPosition) {
        // Scans items from the start and returns the first whose entity isSameAs the linkage
        // entry; an out-of-range index or no match gives -1.
        if ((linkageListPosition >= 0) && (linkageListPosition < mLinkageEntityList.size())) {
            FeedEntity entity = mLinkageEntityList.get(linkageListPosition);
            for (int i = 0; i < size(); i++) {
                FeedEntity originalEntity = get(i).getEntity();
                if ((originalEntity != null) && originalEntity.isSameAs(entity)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
