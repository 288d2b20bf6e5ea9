/*
 * Shows the episodes of one drama, taken from a DramaDetailData given at construction, in a
 * three-column grid ending with a full-width PlaybackFlags footer obtained from the hosting
 * DramaDetailActivity. This fragment loads nothing itself. refresh rebuilds the rows from
 * episodeData on view creation and whenever a RefreshEvent is posted on EventBus. Scrolling near
 * the bottom and tapping the footer are forwarded to the DetailPageCallback as onPullUp and
 * onReload. Tapping an episode launches its scheme with page-info extras and logs the episode and
 * drama clicks.
 */
package com.baidu.drama.app.dramadetail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.dramadetail.DetailPageCallback;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.dramadetail.holder.BigImageEpisodeViewHolder;
import com.baidu.drama.app.dramadetail.holder.EpisodeViewHolder;
import com.baidu.drama.app.dramadetail.holder.LoadMoreViewHolder;
import com.baidu.drama.app.dramadetail.model.DramaDetailData;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.app.dramadetail.view.DramaSpacingDecoration;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 剧集列表fragement
 *
 */
public class EpisodeListFragment extends BaseEpisodeFragment {
    /**
     * Receives onReload and onPullUp. It is set through removeWidget and cleared in onDestroy.
     */
    private DetailPageCallback listener;
    private DramaDetailData episodeData;
    /**
     * Passed on unchanged under "key_data_linkage" when an episode is opened.
     */
    private String dataLinkage;

    public void removeWidget(DetailPageCallback detailCallback) {
        this.listener = detailCallback;
    }

    public void setEpisodeData(DramaDetailData episodeData) {
        this.episodeData = episodeData;
    }

    public void setDataLinkage(String dataLinkage) {
        this.dataLinkage = dataLinkage;
    }

    public static Fragment newInstance(Bundle bundle, DetailPageCallback detailCallback,
                                       DramaDetailData dramaData) {
        EpisodeListFragment fragment = new EpisodeListFragment();
        // With a null bundle, no field is set. refresh then returns at once and the grid stays
        // empty.
        if (bundle != null) {
            fragment.setDataLinkage(bundle.getString("key_data_linkage"));
            fragment.setEpisodeData(dramaData);
            fragment.setPageInfo(bundle.getString("prepage"), bundle.getString("presubpage"));
            fragment.removeWidget(detailCallback);
        }
        return fragment;
    }

    private void setPageInfo(String prepage, String preSubpage) {
        this.prePage = prepage;
        this.preSubpage = preSubpage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the page is "episode" with subpage "selection".
        subpage = "selection";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_drama_episode_detail, container, false);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.container_list);
        // The column count 3 must match the span count given to the decoration and the full-width
        // span returned below.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DramaSpacingDecoration(DisplayUtils.dip2px(getContext(), 8.0f),
                      DisplayUtils.dip2px(getContext(), 15.0f), 3));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes all 3 columns, so it sits alone on the last row.
                if (adapter != null && (adapter.getItem(position) instanceof PlaybackFlags)) {
                    return 3;
                }

                // For this template every row is full width, so the big-image cells are stacked
                // one per row.
                if (episodeData != null && "dramadetail_drama_horizonta".equals(episodeData.getTplName())) {
                    return 3;
                }

                return 1;
            }
        });
        // init must run before refresh, because refresh fills dataList and loadMoreItem, which
        // init sets.
        init();
        refresh();
        return contentView;
    }

    private void init() {
        // Registering an already registered subscriber makes EventBus throw. The check keeps a
        // second onCreateView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        dataList = new ArrayList<>();
        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        loadMoreItem = ((DramaDetailActivity) getActivity()).getPlaybackFlags();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        episodeData = null;
        // Pairs with the registration in init so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusArrive(RefreshEvent event) {
        refresh();
    }

    @Override
    protected void refresh() {
        if (episodeData == null || episodeData.getDramaInfo() == null) {
            return;
        }

        // Only a value of exactly 1 means more; 0 or 2 both give false. loadingMore is reset so
        // the scroll listener may ask again.
        hasMore = episodeData.getHasMore() == 1;
        loadingMore = false;
        loadMoreItem.setHasPre(hasMore);

        int startPos = 0;
        if (adapter != null && adapter.getItemCount() > 1) {
            startPos = adapter.getItemCount() - 1;
        }

        // Episodes come first and the footer last, so the footer index equals the episode count.
        // For example, with 10 episodes, rows 0 to 9 are episodes and row 10 is the footer.
        dataList.clear();
        dataList.addAll(episodeData.getEpisodes());
        dataList.add(loadMoreItem);
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter and its click and scroll listeners are built once, on the first refresh that
        // has data. Later refreshes only notify the adapter.
        if (adapter == null) {
            // The big-image adapter gets no bind listener, so episode display reports are
            // collected only for the grid template.
            if ("dramadetail_drama_horizonta".equals(episodeData.getTplName())) {
                adapter = AdapterBuilder.create(getContext())
                        .register(DramaEpisode.class, R.layout.drama_detail_bigimg_holder, BigImageEpisodeViewHolder.class)
                        .register(PlaybackFlags.class, R.layout.episode_loadmore_holder, LoadMoreViewHolder.class)
                        .build();
            } else {
                adapter = AdapterBuilder.create(getContext())
                        .register(DramaEpisode.class, R.layout.item_episode_holder, EpisodeViewHolder.class)
                        .register(PlaybackFlags.class, R.layout.episode_loadmore_holder, LoadMoreViewHolder.class)
                        .build();
                adapter.setViewHolderListener(new BaseRecyclerAdapter.ViewHolderListener() {
                    @Override
                    public void onCreate(BaseViewHolder holder, ViewGroup parent, int viewType) {

                    }

                    @Override
                    public void onBind(BaseViewHolder holder, int position, Object data) {
                        if (data instanceof DramaEpisode) {
                            // Each bind of an episode queues a report, and sendPageLog flushes the
                            // queue on pause.
                            DisplayReporter.getReport(getLogProvider(), true).addEpisodeReport((DramaEpisode) data,
                                    position);
                        }
                    }
                });
            }

            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, BaseViewHolder viewHolder, final int position) {
                    // The position indexes both the adapter and episodeData's episode list. This
                    // works because the episodes fill the first positions in the same order.
                    if (adapter.getItem(position) instanceof DramaEpisode) {
                        onEpisodeClick(episodeData, position);
                    } else if (adapter.getItem(position) instanceof PlaybackFlags) {
                        PlaybackFlags flags = (PlaybackFlags) adapter.getItem(position);
                        // Only a footer with hasMore set does anything. It is cleared and redrawn,
                        // so further taps are ignored until something sets it again.
                        if (flags.getHasMore()) {
                            if (listener != null) {
                                listener.onReload();
                            }
                            flags.setHasMore(false);
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyItemChanged(position);
                            }

                        }
                    }
                }
            });
            if (adapter != null) {
                adapter.setItems(dataList);
                recyclerView.setAdapter(adapter);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!hasMore || loadingMore) {
                        return;
                    }
                    // offline is the scroll distance left below the viewport. For example, range
                    // 3000, extent 1800 and offset 1150 give 50, which is under 100 and triggers a
                    // request.
                    int firstPosition = recyclerView.computeVerticalScrollOffset();
                    int offline = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
                            - firstPosition;
                    if (offline < 100) {
                        // Set before calling onPullUp so the following scroll events return early
                        // until the next refresh resets the flag.
                        loadingMore = true;
                        if (listener != null) {
                            listener.onPullUp();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // When scrolling stops at the very bottom while a request is still marked
                    // pending, the flag and the footer are cleared and onPullUp is sent again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && hasMore
                            && loadingMore
                            && !recyclerView.canScrollVertically(1)
                            ) {// 滚到底
                        loadingMore = false;
                        if (loadMoreItem != null) {
                            loadMoreItem.setHasMore(loadingMore);
                        }
                        if (listener != null) {
                            listener.onPullUp();
                        }
                    }
                }
            });
        } else if (recyclerView.getAdapter() != adapter) {
            adapter.setItems(dataList);
            recyclerView.setAdapter(adapter);
        } else {
            // Every row may have changed after the rebuild, so all of them are redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onEpisodeClick(DramaDetailData episodeData, int position) {
        // The footer's position equals the episode count, so this bounds check excludes it.
        if (episodeData != null && episodeData.getEpisodes() != null
                && episodeData.getEpisodes().size() > position) {

            DramaEpisode episode = episodeData.getEpisodes().get(position);
            Bundle bundle = new Bundle();
            bundle.putString("key_data_linkage", dataLinkage);
            // This method logs the clicks itself below; the two false flags travel with the launch
            // extras.
            bundle.putBoolean("key_log_drama_click", false);
            bundle.putBoolean("key_log_episode_click", false);
            bundle.putString("prepage", getPage());
            bundle.putString("presubpage", getSubpage());
            SchemeLauncher.launchSchemeWithExtras(getContext(), episode.getCmd(), bundle);

            PopularUbcLogger.logEpisodeClick(this, episode.getDramaId(), position, episode.getEpisodeId(),
                    episode.getLogExt());

            if (episodeData.getDramaInfo() != null) {
                // The drama click is logged at index 0 whatever episode was tapped.
                PopularUbcLogger.logDramaItemClick(this, 0, episodeData.getDramaInfo());
            }
        }
    }

    //刷新事件
    public static class RefreshEvent {

    }

}
