/*
 * Renders publish_drama_horizontal rows as a top bar over one wide cover image. parseItem reads
 * JSON into a MyFeedItem tagged with that type's registered view type. The holder sizes the cover
 * once from the screen width, then on each bind clears and reloads the first episode's horizontal
 * poster and queues display reports. Tapping the cover opens the first episode and logs episode
 * and drama clicks. Tapping the top bar logs a drama_card click, opens the drama and posts a
 * DetailParam event; all log context comes from the factory's feed action.
 */
package com.baidu.drama.app.my.feed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.my.entity.MyFeedItem;
import com.baidu.drama.app.my.view.PublishTeleplayTopBarView;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.popular.entity.PopularItemBase;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.popular.ubc.PopularUbcLogger;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import common.log.LogParams;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishInteractiveFactory extends FeedItemFactory {

    /**
     * Cover height as a fraction of its width: 0.5625 is 9/16, giving a 16:9 frame.
     */
    private static Double ratio = 0.5625;
    /**
     * Copied from the static PublishFeedConfig flag when the config that registers this factory
     * creates it, so a later config for another user's page does not change it.
     */
    private boolean isMine = PublishFeedConfig.isMineEnabled();

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.publish_feed_interactive_holder, parent, false);
        return new PublishInteractiveHolder(view);
    }

    @Override
    public FeedItem parseItem(JSONObject jsonObject) {
        PopularItemBase feed = new MyFeedItem(PublishFeedConfig
                .feedTypeOf("publish_drama_horizontal")).parseItem(jsonObject);
        return feed;
    }

    @Instrumented
    public class PublishInteractiveHolder extends FeedViewHolder implements View.OnClickListener {
        private MyFeedItem entity;
        private PublishTeleplayTopBarView topBar;
        private SimpleDraweeView coverImage;
        /**
         * Position from the latest bind, read later when a cover tap logs the drama click.
         */
        private int bindPosition;

        /**
         * Cover width in pixels, set only when the cover has layout params; it stays 0 otherwise.
         */
        private int mWidth;

        public PublishInteractiveHolder(View itemView) {
            super(itemView);
            topBar = (PublishTeleplayTopBarView) this.itemView.findViewById(R.id.top_bar);
            coverImage = (SimpleDraweeView) this.itemView.findViewById(R.id.tpl_img);
            topBar.setOnClickListener(this);
            coverImage.setOnClickListener(this);
            topBar.setLogProvider(PublishInteractiveFactory.this.getFeedAction().getLogProvider());
            // Sizing happens once per holder: the width is the screen width less a 15dp margin on
            // each side, and the height is that width times ratio. For example, a 1080 px screen
            // at 3x density gives 1080 - 45*2 = 990 and a height of (int) 556.875 = 556.
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            if (layoutParams != null) {
                mWidth = UIUtil.getScreenWidth(Application.getInstance())
                        - Application.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.margin_15dp) * 2;
                layoutParams.height = (int) (mWidth * ratio);
                coverImage.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void bind(FeedItem feedItem, int position) {
            bindPosition = position;
            entity = (MyFeedItem) feedItem;
            // Clearing first stops a recycled holder from showing the previous item's cover.
            coverImage.setImageURI((Uri) null);
            topBar.setIsMine(isMine);
            topBar.bindData(entity);
            // Poster loading and the episode report need a first episode; the drama report below
            // runs either way.
            if (entity != null && entity.getEpisodes().size() > 0
                    && entity.getEpisodes().get(0) != null) {
                // A blank horizontal poster skips loading, so the image view stays cleared.
                if (!TextUtils.isEmpty(entity.getEpisodes().get(0).getPosterHorizontal())) {
                    // The load is resized to the full screen width and 133dp tall, not to mWidth.
                    DraweeImageLoader.with(itemView.getContext())
                            .resize(DisplayUtils.getScreenWidth(itemView.getContext()),
                                    DisplayUtils.dip2px(itemView.getContext(), 133.0F))
                            .load(entity.getEpisodes().get(0).getPosterHorizontal())
                            .into(coverImage);
                }
                // The first episode is reported at index 0 whatever the row position is.
                DisplayReporter.getReportByPage(
                        PublishInteractiveFactory.this.getFeedAction().getLogProvider().getPage(),
                        PublishInteractiveFactory.this.getFeedAction().getLogProvider().getSubpage(), true)
                        .addEpisodeReport(entity.getEpisodes().get(0), 0);
            }
            DisplayReporter.getReportByPage(PublishInteractiveFactory.this.getFeedAction().getLogProvider().getPage(),
                    PublishInteractiveFactory.this.getFeedAction().getLogProvider().getSubpage(), true)
                    .addDramaReport(entity.getDramaInfo(), position, null, GrLocalType.OTHER_LOC);
        }

        @Override
        public void onClick(View v) {
            XrayTraceInstrument.enterViewOnClick(this, v);
            // Cover taps go straight to openEpisode, which checks for a null item itself; top bar
            // taps need drama info here.
            if (v == coverImage) {
                openEpisode(v.getContext(), entity);
            } else if (v == topBar && entity != null && entity.getDramaInfo() != null) {
                LogEventBuilder.create(PublishInteractiveFactory.this.getFeedAction().getLogProvider()).asClick()
                        .withValue("drama_card")
                        .withExtra(new LogParams()
                                .withDramaId(entity.getDramaInfo().getDramaId())
                                .withSubpage("work"))
                        .send("1207");
                // The drama_card click is logged above, so openSchemeOnly only launches.
                openSchemeOnly(v.getContext(), entity);
                EventBus.getDefault().post(new DetailParam(9));
            }
            XrayTraceInstrument.exitViewOnClick();
        }

        private void openEpisode(Context context, MyFeedItem entity) {
            // Nothing happens without a non-empty episode list, nor when its first entry is null.
            if (entity == null || entity.getEpisodes() == null || entity.getEpisodes().size() <= 0)
                return;
            DramaEpisode dramaEpisode = entity.getEpisodes().get(0);
            if (dramaEpisode != null) {
                Bundle extras = new Bundle();
                // The feed key goes out as key_data_linkage and both log flags go out false; this
                // method logs the episode click and the drama click itself after launching.
                extras.putString("key_data_linkage", PublishInteractiveFactory.this.getFeedAction().getFeedKey());
                extras.putBoolean("key_log_drama_click", false);
                extras.putBoolean("key_log_episode_click", false);
                extras.putString("prepage", PublishInteractiveFactory.this.getFeedAction().getLogProvider().getPage());
                extras.putString("presubpage", PublishInteractiveFactory.this.getFeedAction().getLogProvider().getSubpage());
                SchemeLauncher.launchSchemeWithExtras(context, dramaEpisode.getCmd(), extras);

                // The episode click is logged at index 0 with the episode's own drama id, episode
                // id and log extension.
                PopularUbcLogger.logEpisodeClick(PublishInteractiveFactory.this.getFeedAction().getLogProvider(),
                        dramaEpisode.getDramaId(), 0, dramaEpisode.getEpisodeId(),
                        dramaEpisode.getLogExt());

                // The drama click is logged with this holder's bound position.
                if (entity.getDramaInfo() != null) {
                    PopularUbcLogger.logDramaItemClick(PublishInteractiveFactory.this.getFeedAction().getLogProvider(),
                            bindPosition, entity.getDramaInfo());
                }
            }
        }

        /**
         * Launches the drama's command with only prepage and presubpage extras, and returns
         * silently when the item or its drama info is null. Unlike openEpisode, it sends no
         * data-linkage key and logs nothing.
         */
        private void openSchemeOnly(Context context, MyFeedItem dramaInfo) {
            if (dramaInfo == null || dramaInfo.getDramaInfo() == null)
                return;
            Bundle extras = new Bundle();
            extras.putString("prepage", PublishInteractiveFactory.this.getFeedAction().getLogProvider().getPage());
            extras.putString("presubpage", PublishInteractiveFactory.this.getFeedAction().getLogProvider().getSubpage());
            SchemeLauncher.launchSchemeWithExtras(context, dramaInfo.getDramaInfo().getCmd(),
                    extras);
        }

    }
}
