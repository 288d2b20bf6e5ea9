/*
 * Loads a drama's periphery videos page by page through a PeripheryDataLoader and shows them in a
 * three-column grid ending with a full-width PlaybackFlags footer. Loading starts the first time
 * the fragment becomes visible. Later pages are requested by scrolling near the bottom, by
 * stopping at the bottom after a failure, or by tapping the footer. The loader answers through
 * onDataReceived or onFailed. Each page is merged into seriesData, the last item sets the cursor
 * for the next request, and refresh then appends the new rows. An ErrorView appears when the first
 * load fails and retries on its action.
 */
package com.baidu.drama.app.dramadetail.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.dramadetail.holder.LoadMoreViewHolder;
import com.baidu.drama.app.dramadetail.holder.PeripheryViewHolder;
import com.baidu.drama.app.dramadetail.log.DramaDetailLogger;
import com.baidu.drama.app.dramadetail.model.PeripheryListData;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.app.dramadetail.request.DramaDetailSource;
import com.baidu.drama.app.dramadetail.request.PeripheryDataLoader;
import com.baidu.drama.app.dramadetail.view.DramaSpacingDecoration;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.popular.loader.AbstractPageLoader;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.utils.ErrorToastUtils;
import com.baidu.mv.drama.R;

import common.ui.widget.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 周边列表fragement
 *
 */
public class PeripheryFragment extends BaseEpisodeFragment implements AbstractPageLoader.LoaderListener  {

    /**
     * Registered with RefreshManager in init. It receives the merged data through setProvider, and
     * its key is sent as the data linkage when a video is opened.
     */
    private DramaDetailSource requestParams;
    private PeripheryDataLoader loader;
    /**
     * Holds the episode order, not the id, of the last merged item. Items of a new page at or past
     * it are dropped.
     */
    private int lastEpisodeId;
    private List<DramaEpisode> episodeList;
    private String dramaId;
    private PeripheryListData seriesData;
    /**
     * Passed to the loader only when it is first built. Later values reach it through setTailId.
     */
    private String cursor = "";
    private ErrorView errorView;
    /**
     * Guards init so loading starts only once per fragment instance.
     */
    private boolean initialized = false;

    public void setDramaId(String dramaId) {
        this.dramaId = dramaId;
    }

    /**
     * Only drama_id and the page info are read. A null bundle leaves dramaId null.
     */
    public static Fragment newInstance(Bundle bundle) {
        PeripheryFragment fragment = new PeripheryFragment();
        if (bundle != null) {
            fragment.setDramaId(bundle.getString("drama_id"));
            fragment.setPageInfo(bundle.getString("prepage"), bundle.getString("presubpage"));
        }
        return fragment;
    }

    private void setPageInfo(String prepage, String presubpage) {
        this.prePage = prepage;
        this.preSubpage = presubpage;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible call starts loading. Later ones only run the base class's logging.
        if (isVisibleToUser && !initialized) {
            init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(dramaId)) {
            onDestroy();
        }
        // Set after super.onCreate, so the page is "episode" with subpage "trivia".
        subpage = "trivia";
    }

    private void init() {
        requestParams = new DramaDetailSource();
        RefreshManager.getInstance().register(requestParams);
        // The footer is created here rather than taken from the activity, so it belongs to this
        // fragment alone.
        loadMoreItem = new PlaybackFlags();
        dataList = new ArrayList<>();
        hasMore = false;
        loadingMore = false;
        loadData();
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_drama_periphery_detail, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.container_list);
        errorView = (ErrorView) contentView.findViewById(R.id.error_view);
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DramaSpacingDecoration(DisplayUtils.dip2px(getContext(), 8.0f),
                      DisplayUtils.dip2px(getContext(), 15.0f), 3));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the footer takes all 3 columns; periphery items stay three per row.
                if (adapter != null && adapter.getItem(position) instanceof PlaybackFlags) {
                    return 3;
                }
                return 1;
            }
        });

        // Hidden until onFailed shows it for a first load that returned nothing.
        errorView.setVisibility(View.GONE);
        errorView.setActionCallback(new ErrorView.ActionCallback() {
            @Override
            public void onAction(View view) {

                // The retry runs only while the error view is shown. It starts a new first load
                // and hides the view.
                if (errorView.getVisibility() == View.VISIBLE) {
                    loadData();
                    errorView.setVisibility(View.GONE);
                }
            }
        });
        return contentView;
    }


    private void loadData() {
        // The loader is built once, with this fragment as its listener. Every later load reuses
        // it.
        if (loader == null) {
            loader = new PeripheryDataLoader(dramaId, cursor, this, 20);
        }
        // The first load and each error retry both go through INIT_LOAD_NEWS plus initialize.
        loader.setRefreshState(RefreshState.INIT_LOAD_NEWS);
        loader.initialize();
    }

    @Override
    protected void refresh() {
        // Nothing is shown until a page with drama info has been received.
        if (seriesData == null || seriesData.getDramaInfo() == null) {
            return;
        }

        // Index of the old footer. For example, 21 rows (20 items plus footer) give startPos 20.
        int startPos = 0;
        if (adapter != null && adapter.getItemCount() > 1) {
            startPos = adapter.getItemCount() - 1;
        }

        dataList.clear();
        dataList.addAll(seriesData.getEpisodes());
        // The footer is always appended last, after all merged items.
        dataList.add(loadMoreItem);
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = AdapterBuilder.create(getContext())
                    .register(DramaEpisode.class, R.layout.item_periphery_holder, PeripheryViewHolder.class)
                    .register(PlaybackFlags.class, R.layout.episode_loadmore_holder, LoadMoreViewHolder.class)
                    .build();
            adapter.setViewHolderListener(new BaseRecyclerAdapter.ViewHolderListener() {
                @Override
                public void onCreate(BaseViewHolder holder, ViewGroup parent, int viewType) {

                }

                @Override
                public void onBind(BaseViewHolder holder, int position, Object data) {
                    if (data instanceof DramaEpisode) {
                        // prepage and presubpage go into the report only when non-empty.
                        Map<String, Object> eventGroup1Map = new HashMap<>();

                        if (!TextUtils.isEmpty(prePage)) {
                            eventGroup1Map.put("prepage", prePage);
                        }
                        if (!TextUtils.isEmpty(preSubpage)) {
                            eventGroup1Map.put("presubpage", preSubpage);
                        }
                        DisplayReporter.getReport(getLogProvider(), true).addVideoReport(
                                (DramaEpisode) data, ((DramaEpisode) data).getVideoInfo(), position, eventGroup1Map);
                    }
                }
            });

            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, BaseViewHolder viewHolder, final int position) {
                    if (adapter.getItem(position) instanceof DramaEpisode) {
                        onPeripheryClick(seriesData, position);
                    } else if (adapter.getItem(position) instanceof PlaybackFlags) {
                        PlaybackFlags flags = (PlaybackFlags) adapter.getItem(position);
                        // A footer tap requests the next page as CLICK_RELOAD, then clears and
                        // redraws the footer so repeated taps are ignored.
                        if (flags.getHasMore() && loader != null) {
                            loader.setRefreshState(RefreshState.CLICK_RELOAD);
                            loader.loadMore();

                            flags.setHasMore(false);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
            adapter.setItems(dataList);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!hasMore || loadingMore) {
                        return;
                    }
                    // Same measure as the episode list: the distance left below the viewport,
                    // compared with 100.
                    int firstPosition = recyclerView.computeVerticalScrollOffset();
                    int offline = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
                            - firstPosition;
                    if (offline < 100) {
                        loader.setRefreshState(RefreshState.PULL_UP);
                        loader.loadMore();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && hasMore
                            && loadingMore
                            && !recyclerView.canScrollVertically(1)
                            ) {// 滚到底
                        // onFailed leaves loadingMore true. Stopping at the very bottom then
                        // clears it and the footer, and asks for the next page again.
                        loadingMore = false;
                        if (loadMoreItem != null) {
                            loadMoreItem.setHasMore(loadingMore);
                        }
                        loader.setRefreshState(RefreshState.PULL_UP);
                        loader.loadMore();
                    }
                }
            });
        } else {
            // The old footer row now holds the first new item, so it is updated and the rest are
            // inserted. For example, 21 old rows becoming 41 gives an update at 20 and 20 rows
            // inserted from 21. This relies on the merged list only growing.
            adapter.notifyItemChanged(startPos);
            adapter.notifyItemRangeInserted(startPos + 1, adapter.getItemCount() - startPos - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onPeripheryClick(PeripheryListData peripheryData, int position) {
        if (peripheryData != null && peripheryData.getEpisodes() != null
                && peripheryData.getEpisodes().size() > position) {

            DramaEpisode episode = peripheryData.getEpisodes().get(position);
            Bundle bundle = new Bundle();
            // The key of the registered requestParams goes out as the data linkage.
            bundle.putString("key_data_linkage", requestParams.getKey());
            bundle.putBoolean("key_log_drama_click", false);
            bundle.putBoolean("key_log_episode_click", false);
            bundle.putBoolean("key_log_video_click", false);
            bundle.putString("prepage", getPage());
            bundle.putString("presubpage", getSubpage());
            SchemeLauncher.launchSchemeWithExtras(getContext(), episode.getCmd(), bundle);

            DramaDetailLogger.logEpisodeItemRead(this, episode.getDramaId(), position, episode.getEpisodeId(),
                    episode.getLogExt(), episode.getVideoInfo().getCtk(), episode.getVideoInfo().getPvid(),
                    episode.getVideoInfo().getClarity().getPlayUrl());


            if (peripheryData.getDramaInfo() != null) {
                PopularUbcLogger.logDramaItemClick(this, 0, peripheryData.getDramaInfo());
            }
        }
    }

    @Override
    public void onFailed(int statusCode, String exception) {
        // Setting loadingMore blocks the scroll-triggered request, leaving the retry to the
        // idle-at-bottom check.
        loadingMore = true;
        if (seriesData != null) {
            ErrorToastUtils.showNetworkError();
            // With data already shown, only a toast appears. Status 2 also turns the footer's
            // tap-to-load back on.
            if (statusCode == 2 && loadMoreItem != null) {
                loadMoreItem.setHasMore(true);
            }

        } else {
            // With no data yet, the error view replaces the list and offers a retry.
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataReceived(int statusCode, JSONObject jsonObject) {

        PeripheryListData seriesData = new PeripheryListData();
        seriesData.parse(jsonObject);

        errorView.setVisibility(View.GONE);

        // The first page is kept as is. Later pages are merged into it.
        if (this.seriesData == null) {
            this.seriesData = seriesData;
        } else {
            //合并输入数据
            Iterator it = seriesData.getEpisodes().iterator();
            while (it.hasNext()) {
                // Only items whose order is below lastEpisodeId are kept. With lastEpisodeId 20,
                // items of order 20 or 25 are dropped and one of order 19 is kept.
                if (((DramaEpisode) it.next()).getEpisodeOrder() >= this.lastEpisodeId) {
                    it.remove();
                }
            }
            this.seriesData.getEpisodes().addAll(seriesData.getEpisodes());
            // The hasMore flag of the newest page replaces the merged one.
            this.seriesData.setHasMore(seriesData.getHasMore());
        }


        if (this.seriesData != null && this.seriesData.getDramaInfo() != null) {
            // Only exactly 1 means more. loadingMore is cleared so scrolling may request the next
            // page.
            hasMore = this.seriesData.getHasMore() == 1;
            loadingMore = false;
            loadMoreItem.setHasPre(hasMore);
        }

        requestParams.setProvider(this.seriesData);

        // refresh runs before the cursor moves, so the rows match the merged list.
        refresh();

        // The cursor and lastEpisodeId come from the last merged item, and setTailId hands the
        // cursor to the loader for the next loadMore. With one item or fewer they stay unchanged.
        if (this.seriesData != null && this.seriesData.getEpisodes().size() > 1) {
            this.episodeList = this.seriesData.getEpisodes();
            cursor = episodeList.get(episodeList.size() - 1).getEpisodeId();
            this.lastEpisodeId = episodeList.get(episodeList.size() - 1).getEpisodeOrder();
            loader.setTailId(cursor);
        }
    }
}
