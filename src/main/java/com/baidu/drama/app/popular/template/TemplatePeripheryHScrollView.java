/*
 * Renders a horizontal row of periphery episodes for one drama in the popular feed, adding a
 * trailing see-more item when the entity reports more episodes. bind rebuilds the shared items
 * list and then either creates the adapter or refreshes it. initAdapter registers the episode and
 * see-more holders, hands the log provider to holders at creation, reports display events on bind,
 * and routes clicks to onItemClick. Clicking an episode wraps the drama and its episodes in a
 * FeedLinkage registered with RefreshManager, then opens the episode scheme with the linkage key.
 * logProvider must be set before items bind, because onBind throws without it.
 */
package com.baidu.drama.app.popular.template;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.popular.entity.PopularCommand;
import com.baidu.drama.app.popular.entity.PopularItemBase;
import com.baidu.drama.app.popular.feed.FeedClickHandler;
import com.baidu.drama.app.popular.feed.FeedLinkage;
import com.baidu.drama.app.popular.feedcache.GrHelper;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.mv.drama.R;

import java.util.ArrayList;

/**
 * 周边横滑模板，有更多时末尾追加查看更多item。
 */
public class TemplatePeripheryHScrollView extends TemplateHScrollView {

    public TemplatePeripheryHScrollView(Context context) {
        this(context, null);
    }

    public TemplatePeripheryHScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplatePeripheryHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(PopularItemBase feedEntity, int position) {
        // The inherited fields are reset and overwritten on each bind, since the view is reused
        // for different feed entries.
        pendingLoadMore = false;
        this.feedEntity = feedEntity;
        this.position = position;
        // feedKey is the drama id, or empty when the entry has no drama info.
        if (this.feedEntity.getDramaInfo() != null) {
            feedKey = feedEntity.getDramaInfo().getDramaId();
        } else {
            feedKey = "";
        }

        // With no periphery episodes, the previous items and adapter are left as they were.
        if (this.feedEntity != null && this.feedEntity.getPeripheryEpisodes().size() > 0) {

            //因为item内涵视频列表与视频更多两种类型，所以使用items
            items.clear();
            items.addAll(this.feedEntity.getPeripheryEpisodes());

            //如果有检查更多弹出更多item
            if (this.feedEntity.getHasMoreEpisodes()) {
                // The see-more item carries the drama's command, so WatchMoreHolder opens the
                // drama itself; without drama info no command is set on it.
                PopularCommand moreCommand = new PopularCommand(true);
                if (this.feedEntity.getDramaInfo() != null) {
                    moreCommand.setCmd(this.feedEntity.getDramaInfo().getCmd());
                }
                items.add(moreCommand);
            }

            // The first bind builds the adapter, which then takes items; later binds push the
            // rebuilt list and redraw every item.
            if (adapter == null) {
                initAdapter();
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initAdapter() {
        // The class of each entry in items selects its holder: DramaEpisode uses
        // PeripheryItemHolder, and PopularCommand uses WatchMoreHolder.
        adapter = AdapterBuilder.create(mContext)
                .register(DramaEpisode.class, R.layout.feed_tpl_hscroll_periphery_item,
                        PeripheryItemHolder.class)
                .register(PopularCommand.class, R.layout.feed_tpl_watch_more_view,
                        WatchMoreHolder.class)
                .build();

        // Holders keep the provider value they received at creation, so reassigning logProvider
        // later does not reach holders that already exist.
        adapter.setViewHolderListener(new BaseRecyclerAdapter.ViewHolderListener() {
            @Override
            public void onCreate(BaseViewHolder holder, ViewGroup parent, int viewType) {
                // Both episode holders receive the log provider at creation.
                if (holder instanceof DramaItemHolder) {
                    ((DramaItemHolder) holder)
                            .setLogProver(TemplatePeripheryHScrollView.this.logProvider);
                } else if (holder instanceof PeripheryItemHolder) {
                    ((PeripheryItemHolder) holder).setLogProvider(TemplatePeripheryHScrollView.this.logProvider);
                }
            }

            @Override
            public void onBind(BaseViewHolder viewHolder, int position, Object data) {
                // A missing provider fails here on every bind, before any report is made.
                if (logProvider == null) {
                    throw new NullPointerException("TemplateHScrollView logProvider is NULL.....");
                }

                if (data instanceof DramaEpisode) {
                    DramaEpisode episode = (DramaEpisode) data;
                    // Each bound episode adds a display report, keyed by page and subpage, with
                    // its adapter position.
                    DisplayReporter.getReportByPage(logProvider.getPage(), logProvider.getSubpage(), true)
                            .addVideoReport(episode, episode.getVideoInfo(), position, null);
                    // The watched episode is found by comparing its episode id with the entity's
                    // watch info; an empty id never matches.
                    if (feedEntity.getWatchInfo() != null
                            && !TextUtils.isEmpty(episode.getEpisodeId())
                            && episode.getEpisodeId().equals(feedEntity.getWatchInfo().getEpisodeId())) {
                        if (viewHolder instanceof DramaItemHolder) {
                            ((DramaItemHolder) viewHolder).bindWatchHistory(episode, true);
                        }
                    }
                } else if (data instanceof PopularCommand) {
                    // Showing the see-more item logs a more-show event for the drama; this is
                    // skipped when there is no drama info.
                    if (feedEntity.getDramaInfo() != null) {
                        PopularUbcLogger.logDramaCardMoreShow(logProvider, feedEntity.getDramaInfo().getDramaId());
                    }
                }
            }
        });
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder viewHolder, int position) {
                TemplatePeripheryHScrollView.this.onItemClick(view.getContext(), position);
            }
        });

        // The adapter is given items before it is attached to the RecyclerView, and the base
        // class's scroll listener is added once the adapter exists.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        initScrollListener();
    }

    @Override
    protected void onItemClick(Context context, int position) {
        // Only DramaEpisode items are handled here; clicks before the first bind or on the
        // see-more item do nothing in this method.
        if (adapter == null || feedEntity == null) {
            return;
        }
        if (adapter.getItem(position) instanceof DramaEpisode) {
            DramaEpisode data = (DramaEpisode) adapter.getItem(position);
            // data has no keep key.
            if (TextUtils.isEmpty(feedDataManageKey)) {
                return;
            }

            // The opened page gets a single DetailFeedEntity holding the drama info and all
            // periphery episodes; only the linkage key travels in the bundle.
            ArrayList feedData = new ArrayList<>();
            // 添加唯一的feedEntity数据
            DetailFeedEntity entity = new DetailFeedEntity();
            entity.setDramaInfo(feedEntity.getDramaInfo());
            entity.setEpisodes(feedEntity.getPeripheryEpisodes());
            feedData.add(entity);
            FeedLinkage feedLinkage = new FeedLinkage(feedData);
            RefreshManager.getInstance().register(feedLinkage);

            Bundle bundle = new Bundle();
            bundle.putString("key_data_linkage", feedLinkage.getKey());
            // All three click-log flags are passed as false, and the video and drama clicks are
            // logged below in this method.
            bundle.putBoolean("key_log_drama_click", false);
            bundle.putBoolean("key_log_episode_click", false);
            bundle.putBoolean("key_log_video_click", false);
            bundle.putString("feed_tpl_id", feedEntity.getUrl());
            // prepage and presubpage are read from logProvider, which this method uses directly.
            bundle.putString("prepage", logProvider.getPage());
            bundle.putString("presubpage", logProvider.getSubpage());

            FeedClickHandler.INSTANCE.openScheme(context, data, bundle);
            PopularUbcLogger.logVideoClick(logProvider, data.getDramaId(), data, position,
                    data.getEpisodeId(), data.getVideoInfo());

            // 记录点击单位
            if (feedEntity != null && feedEntity.getDramaInfo() != null) {
                PopularUbcLogger.logDramaItemClick(logProvider, this.position, feedEntity.getDramaInfo());
                GrHelper.INSTANCE.recordClick(feedEntity.getDramaInfo(), GrLocalType.FEED_LOC);
            }
        }
    }

    @Override
    protected void openScheme(Context context, PopularItemBase feedEntity) {
        // Opens the drama's command with the source page, subpage and a fixed periphery channel;
        // nothing happens without drama info.
        if (feedEntity != null && feedEntity.getDramaInfo() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("prepage", logProvider.getPage());
            bundle.putString("presubpage", logProvider.getSubpage());
            bundle.putString("channel", "periphery");
            SchemeLauncher.launchSchemeWithExtras(context, feedEntity.getDramaInfo().getCmd(), bundle);
        }
    }
}
