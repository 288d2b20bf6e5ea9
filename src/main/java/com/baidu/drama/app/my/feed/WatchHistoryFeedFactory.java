/*
 * Renders watch history rows. parseItem reads JSON into a MyHistoryEntity tagged with the
 * watchlist_drama_normal view type. Each holder shows the plain or tagged title, the watched
 * episode's poster, order and title, a progress bar, a follow button for dramas not yet followed,
 * and a time-group header. Headers rely on static MyHistoryFragment flags shared by all holders,
 * so the order in which rows bind decides which row carries each header. Binding queues display
 * reports, and tapping a row opens the watched episode or else the first one.
 */
package com.baidu.drama.app.my.feed;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.SubscribeInfo;
import com.baidu.drama.app.dramadetail.view.DramaTagTextView;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.my.entity.MyHistoryEntity;
import com.baidu.drama.app.my.profile.MyHistoryFragment;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.popular.feed.FeedClickHandler;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.view.SubscribleDramaView;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DateUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import common.log.LogParams;
import common.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WatchHistoryFeedFactory extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.watch_history_scroll_holder,
                parent, false);
        return new WatchHistoryHolder(view);
    }

    @Override
    public FeedItem parseItem(JSONObject jsonObject) {
        return new MyHistoryEntity(WatchlistFeedConfig.feedTypeOf("watchlist_drama_normal")).parseItem(jsonObject);
    }


    public class WatchHistoryHolder extends FeedViewHolder {

        private MyHistoryEntity feedEntity;
        private RelativeLayout layout;
        private SimpleDraweeView cover;
        private DramaTagTextView labelTitle;
        private TextView title;
        private TextView historyDetail;
        public SubscribleDramaView subscribeView;
        private TextView watchTime;
        private ProgressBar progressBar;
        private TextView progressText;
        /**
         * episode, drama and subscribeInfo are refreshed on each bind that has drama info; the
         * follow log proxy reads episode and subscribeInfo from here.
         */
        private DramaEpisode episode;
        private DramaDetail drama;
        private SubscribeInfo subscribeInfo;

        public WatchHistoryHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.watch_history_layout);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.histroy_img);
            labelTitle = (DramaTagTextView) itemView.findViewById(R.id.drama_label_title);
            title = (TextView) itemView.findViewById(R.id.drama_title);
            historyDetail = (TextView) itemView.findViewById(R.id.drama_history_detail);
            subscribeView = (SubscribleDramaView) itemView.findViewById(R.id.drama_trace);
            watchTime = (TextView) itemView.findViewById(R.id.watch_time);
            progressBar = (ProgressBar) itemView.findViewById(R.id.watch_progress);
            progressText = (TextView) itemView.findViewById(R.id.drama_watch_progress);
            // The follow view starts hidden and bind decides its visibility; it is told not to
            // register with the EventBus.
            subscribeView.setVisibility(View.GONE);
            subscribeView.setIsRegisterEventBus(false);
            // Replaces the follow view's click logging: the provider and status arguments are
            // ignored, and the event uses this factory's log provider and the holder's current
            // subscribeInfo and episode. A followed drama logs drama_follow_cancel as 1192,
            // otherwise drama_follow as 1190; nothing is sent if any of the three is null.
            subscribeView.setISubscribleDramaUbcProxy(new SubscribleDramaView.ISubscribleDramaUbcProxy() {
                @Override
                public void logClick(PageInfoProvider provider, String statusText, String srctype) {
                    PageInfoProvider pageInfoProvider = WatchHistoryFeedFactory.this.getFeedAction().getLogProvider();
                    if (pageInfoProvider != null && subscribeInfo != null && episode != null) {
                        String value;
                        String ubcId;
                        if (subscribeInfo.isSubscribed()) {
                            value = "drama_follow_cancel";
                            ubcId = "1192";
                        } else {
                            value = "drama_follow";
                            ubcId = "1190";
                        }
                        LogEventBuilder.create(pageInfoProvider)
                                .asClick()
                                .withValue(value)
                                .withExtra(new LogParams().withDramaId(subscribeInfo.getId())
                                        .withEpisodeId(episode.getEpisodeId()))
                                .send(ubcId);
                    }
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    openDrama(v.getContext(), feedEntity);
                    EventBus.getDefault().post(new DetailParam(9));
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }

        @Override
        public void bind(FeedItem feedItem, int position) {
            feedEntity = (MyHistoryEntity) feedItem;
            // Without drama info nothing is updated or reported, and the views keep their previous
            // state.
            if (feedEntity.getDramaInfo() == null) {
                return;
            }
            drama = feedEntity.getDramaInfo();
            episode = feedEntity.getWatchInfo();
            subscribeInfo = drama.getSubscribeInfo();
            bindWatchTime(feedEntity);
            // With no labels the plain title is shown; otherwise the tag view renders labels and
            // title together and the plain title is hidden.
            if (drama.getLabels().size() == 0) {
                labelTitle.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(drama.getTitle());
            } else {
                labelTitle.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                labelTitle.bindTags(drama.getLabels(), drama.getTitle());
            }
            // Only dramas not yet followed show the follow view, styled with the gradient colours
            // and bold text and given the drama's subscribe info and this feed's log provider.
            if (!drama.getSubscribeInfo().isSubscribed()) {
                subscribeView.setVisibility(View.VISIBLE);
                subscribeView.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end);
                subscribeView.setBoldText();
                subscribeView.setDramaSubscribeInfo(drama.getSubscribeInfo());
                subscribeView.setLogProvider(WatchHistoryFeedFactory.this.getFeedAction().getLogProvider());
            } else {
                subscribeView.setVisibility(View.GONE);
            }

            // Visibility is read back from the view just set: 65dp of right padding goes on the
            // title and detail lines while the follow view shows, and zero is restored otherwise
            // so a reused holder does not keep it.
            if (subscribeView.getVisibility() == View.VISIBLE) {
                labelTitle.setPadding(0, 0, DisplayUtils.dip2px(historyDetail.getContext(), 65.0F), 0);
                historyDetail.setPadding(0, 0, DisplayUtils.dip2px(historyDetail.getContext(), 65.0F), 0);
            } else {
                labelTitle.setPadding(0, 0, 0, 0);
                historyDetail.setPadding(0, 0, 0, 0);
            }
            // Cover, detail text and progress all come from the watch info; without it they are
            // cleared and hidden.
            if (feedEntity.getWatchInfo() != null) {
                DraweeImageLoader.with(itemView.getContext())
                        .load(feedEntity.getWatchInfo().getPosterVertical())
                        .resizeDip(60, 80)
                        .into(cover);
                historyDetail.setText(feedEntity.getWatchInfo().getEpisodeOrderStr() + "  " + feedEntity.getWatchInfo().getTitle());
                // When the serializing status is 1 and there is exactly one episode, the detail
                // line drops the episode title and shows only the order string.
                if (drama.getSerializingStatus() == 1 && drama.getEpisodeCount() == 1) {
                    historyDetail.setText(feedEntity.getWatchInfo().getEpisodeOrderStr());
                }
                // present is the progress ratio as a percent: 0.375 becomes 37.5, and the bar gets
                // (int) 37.5 = 37. Both values stay 0 without progress info, which hides the bar;
                // it shows only when the episode index and the percent are both above 0.
                double totalTime = 0, present = 0;
                if (feedEntity.getWatchInfo().getPlayProgressInfo() != null) {
                    totalTime = feedEntity.getWatchInfo().getPlayProgressInfo().getEpisodeIndex();
                    present = feedEntity.getWatchInfo().getPlayProgressInfo().getProgressRatio() * 100.0;
                }
                if (totalTime > 0 && present > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(feedEntity.getWatchInfo().getPlayProgressInfo().getProgressText());
                    progressBar.setProgress((int) present);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
            } else {
                cover.setImageURI((Uri) null);
                historyDetail.setText("");
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
            // Every bind with drama info queues a drama report and an episode report at the row
            // position; the episode report gets the watch info even when it is null.
            DisplayReporter.getReport(WatchHistoryFeedFactory.this.getFeedAction().getLogProvider(), true)
                    .addDramaReport(feedEntity.getDramaInfo(), position, null, GrLocalType.OTHER_LOC);
            DisplayReporter.getReport(WatchHistoryFeedFactory.this.getFeedAction().getLogProvider(), true)
                    .addEpisodeReport(((MyHistoryEntity) feedItem).getWatchInfo(), position);
        }

        /**
         * Shows a header for today, for the isOlderThanWeek case, or for the rest. Once a header
         * shows, its group's MyHistoryFragment flag goes true, and the item's own flag lets that
         * same item keep the header when rebound; nothing here clears the fragment flags. For
         * example, with today items A then B, A shows today_shown and sets the flag, B finds it
         * set and hides the header, and rebinding A still shows it.
         */
        private void bindWatchTime(MyHistoryEntity item) {
            // The watch time is parsed as seconds and scaled to milliseconds, so 1700000000
            // becomes 1700000000000; a null or non-numeric value throws NumberFormatException.
            Long timeStamp = Long.parseLong(item.getWatchTime()) * 1000;
            boolean isToday = DateUtils.isToday(timeStamp);
            // isThisWeek holds the isOlderThanWeek result as returned: the second branch needs it
            // true and the third needs it false, both only when not today.
            boolean isThisWeek = DateUtils.isOlderThanWeek(timeStamp);
            if (isToday && (item.isWatched() || !MyHistoryFragment.sPendingReload)) {
                watchTime.setVisibility(View.VISIBLE);
                watchTime.setText(watchTime.getContext().getResources().getText(R.string.today_shown));
                MyHistoryFragment.sPendingReload = true;
                item.setWatched(true);
            } else if (isThisWeek && !isToday && (item.isPinned() || !MyHistoryFragment.sPendingWorksReload)) {
                watchTime.setText(watchTime.getContext().getResources().getText(R.string.week_shown));
                watchTime.setVisibility(View.VISIBLE);
                MyHistoryFragment.sPendingWorksReload = true;
                item.setPinned(true);
            } else if (!isThisWeek && !isToday && (item.isHidden() || !MyHistoryFragment.sPendingOtherReload)) {
                watchTime.setText(watchTime.getContext().getResources().getText(R.string.early_shown));
                watchTime.setVisibility(View.VISIBLE);
                MyHistoryFragment.sPendingOtherReload = true;
                item.setHidden(true);
            } else {
                watchTime.setVisibility(View.GONE);
            }
        }

        /**
         * Picks the watch info episode, falling back to the first in the episode list, and hands
         * it with the item and feed action to FeedClickHandler at index 0. It returns early only
         * when both sources are empty.
         */
        private void openDrama(Context context, MyHistoryEntity dramaInfo) {
            if (dramaInfo.getWatchInfo() == null && dramaInfo.getEpisodes().size() <= 0) {
                return;
            }
            DramaEpisode episode = dramaInfo.getWatchInfo();
            if (episode == null && dramaInfo.getEpisodes().get(0) != null) {
                episode = dramaInfo.getEpisodes().get(0);
            }
            FeedClickHandler.INSTANCE.openFeedItem(context, 0, episode,
                    dramaInfo, WatchHistoryFeedFactory.this.getFeedAction());
        }
    }

}
