/*
 * Adapts a DetailInfoProvider to the DetailListener interface as a source holding one feed item.
 * Its loading, refresh and listener hooks do nothing.
 */
package com.baidu.drama.app.dramadetail.request;

import com.baidu.drama.app.refresh.Refreshable;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.feed.DetailListener;
import com.baidu.drama.app.feed.framework.FeedEntity;

import java.util.ArrayList;
import java.util.List;

public class DramaDetailSource implements DetailListener {

    private DetailInfoProvider provider;

    private ArrayList<FeedEntity> items = new ArrayList<>();

    /**
     * With a provider set, each call clears the list and adds that provider's entity, so the list
     * holds exactly one item. With no provider, it returns the existing list, which stays empty
     * until a provider has been used.
     */
    @Override
    public List<FeedEntity> getItems() {
        if (provider != null) {
            items.clear();
            items.add(provider.getDetailData());
        }
        return items;
    }

    public void setProvider(DetailInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getKey() {
        // Derived from this object's hash code rather than from any drama id.
        return "drama:" + hashCode();
    }

    @Override
    public void reset() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void onEpisodeSelected(String dramaId, String allSetId, int order) {

    }

    @Override
    public void onDramaUpdate(DramaDetail dramaDetail, int id) {

    }

    @Override
    public void addListener(Refreshable.RefreshListener listener) {
    }

    @Override
    public void removeListener(Refreshable.RefreshListener listener) {
    }
}
