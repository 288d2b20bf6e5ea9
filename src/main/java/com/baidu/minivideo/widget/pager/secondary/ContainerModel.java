package com.baidu.minivideo.widget.pager.secondary;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.minivideo.widget.pager.DataLoader;
import com.baidu.minivideo.widget.pager.PageDataSource;
import com.baidu.minivideo.widget.pager.PageModelProvider;
import com.baidu.minivideo.widget.pager.PageStore;
import com.baidu.minivideo.widget.pager.PagerContainerAccessor;
import com.baidu.minivideo.widget.pager.PagerController;
import com.baidu.minivideo.widget.pager.SecondaryPageListener;
import com.baidu.minivideo.widget.pager.SecondaryPageListener2;
import com.baidu.minivideo.widget.pager.VerticalScrollable;
import com.baidu.minivideo.widget.pager.ViewType;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the outer pager: a secondary (horizontal) list of pages with its data source, the
 * inner position, the controls the bound holder installs, and values its pages share.
 */
public class ContainerModel extends ViewType {
    /**
     * The view type of a secondary container in the outer pager's template registry.
     */
    public static final int TYPE = -1;

    /**
     * Drops every listener the model registered; the data itself stays.
     */
    public interface ModelListener {
        void clear();
    }

    private final PagerContainerAccessor action;
    private PageDataSource dataSource;
    private final Map<String, Object> sharedData = new HashMap<>();

    private PagerController pagerController;
    private VerticalScrollable verticalScrollable;
    private PageModelProvider.ProviderListener adapterListener;

    private int index = -1;
    private int position = -1;
    private int currentPosition = -1;
    private boolean hasFooter;

    public ContainerModel(PagerContainerAccessor action, DataLoader dataLoader) {
        super(TYPE);
        this.action = action;
        this.dataSource = new PageDataSource(new PageStore.LinkedPageStore(), dataLoader, -1);
        // the pages the loader has at hand are listed before the container is first shown; it
        // loads the rest when a page of it is selected
        dataLoader.initialize();
    }

    public PageStore.LinkedPageStore getLinearData() {
        return dataSource.getLinearData();
    }

    public DataLoader getDataLoader() {
        return dataSource.getDataLoader();
    }

    /**
     * The pages' provider; it is also the model's ModelListener.
     */
    public PageModelProvider getPageModelProvider() {
        return dataSource.getProvider();
    }

    /**
     * Takes over the pages and loader of another source; the adapter listener moves with them.
     */
    public void replaceDataSource(PageDataSource newDataSource) {
        PageDataSource.PageProvider old = dataSource.getProvider();
        if (old != null && adapterListener != null) {
            old.removeListener(adapterListener);
        }
        dataSource = newDataSource;
        PageDataSource.PageProvider provider = dataSource.getProvider();
        if (provider != null && adapterListener != null) {
            provider.addListener(adapterListener);
        }
    }

    /**
     * Keeps adapter in step with the pages the loader adds; replaces the adapter set before.
     */
    public void setAdapterListener(final RecyclerView.Adapter<?> adapter) {
        PageDataSource.PageProvider provider = dataSource.getProvider();
        if (provider == null) {
            return;
        }
        if (adapterListener != null) {
            provider.removeListener(adapterListener);
        }
        adapterListener = new PageModelProvider.ProviderListener() {
            @Override
            public void onRefreshed() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onInserted(int position, int itemCount) {
                adapter.notifyItemRangeInserted(position, itemCount);
            }

            @Override
            public void onRangeInserted(int startPosition, int insertCount) {
                adapter.notifyItemRangeInserted(startPosition, insertCount);
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        provider.addListener(adapterListener);
    }

    public PagerController getPagerController() {
        return pagerController;
    }

    public void setController(PagerController controller) {
        this.pagerController = controller;
    }

    /**
     * Vertical scrolling of the outer pager that shows this container.
     */
    public VerticalScrollable getVerticalScrollable() {
        return verticalScrollable;
    }

    public void setVerticalScrollable(VerticalScrollable verticalScrollable) {
        this.verticalScrollable = verticalScrollable;
    }

    /**
     * Values the pages of this container share with one another (see PlaybackStore).
     */
    public Map<String, Object> getSharedData() {
        return sharedData;
    }

    /**
     * The inner page to show when the container is bound; -1 keeps the adapter's.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The container's position in the outer pager.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The inner page selected last; -1 before any.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean getHasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    /**
     * The footer reads "loading" while the loader can still load more pages.
     */
    public boolean isFooterSelected() {
        return getDataLoader().canLoadNext();
    }

    /**
     * Whether more pages follow the loaded ones (the loader's has_more), as the episode report
     * hands it to the feed's card.
     */
    public boolean isFollowed() {
        return getDataLoader().canLoadNext();
    }

    /**
     * The outer container's lifecycle observer, when it takes the second form of the callbacks.
     */
    public SecondaryPageListener2 getActionLinkage() {
        SecondaryPageListener observer = action == null ? null : action.getSecondaryContainerLifecycleObserver();
        return observer instanceof SecondaryPageListener2 ? (SecondaryPageListener2) observer : null;
    }
}
