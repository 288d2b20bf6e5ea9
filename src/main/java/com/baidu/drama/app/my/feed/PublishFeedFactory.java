/*
 * Renders publish_drama_normal rows. parseItem turns each JSON object into a MyFeedItem tagged
 * with that type's registered view type, and createViewHolder inflates a row whose holder shows a
 * top bar above a horizontal scroll template. The holder constructor pulls the log provider and
 * feed key from the factory's feed action, so that action must be set before any holder is built.
 * Binding queues a drama display report. Tapping the top bar logs a click, launches the drama's
 * command and posts a DetailParam event.
 */
package com.baidu.drama.app.my.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.my.entity.MyFeedItem;
import com.baidu.drama.app.my.view.PublishTeleplayTopBarView;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.template.TemplateHScrollView;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.log.LogParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishFeedFactory extends FeedItemFactory {
    /**
     * Copied from the static PublishFeedConfig flag when the config that registers this factory
     * creates it, so a later config for another user's page does not change it.
     */
    private boolean isMine = PublishFeedConfig.isMineEnabled();

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Passing false leaves attaching the row to the caller; parent only supplies the layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.publish_feed_scroll_holder, parent, false);
        return new PublishHolder(view);
    }

    @Override
    public FeedItem parseItem(JSONObject jsonObject) {
        return new MyFeedItem(PublishFeedConfig
                .feedTypeOf("publish_drama_normal")).parseItem(jsonObject);
    }

    @Instrumented
    public class PublishHolder extends FeedViewHolder implements View.OnClickListener {
        private View rootView;
        private MyFeedItem entity;
        private TemplateHScrollView scrollView;
        private PublishTeleplayTopBarView topBar;

        public PublishHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            topBar = (PublishTeleplayTopBarView) itemView.findViewById(R.id.top_bar);
            scrollView = (TemplateHScrollView) itemView.findViewById(R.id.tpl_hscroll_view);
            // The scroll template gets the same log provider and feed data key as this row, so it
            // logs and keys its data against the same feed.
            scrollView.setLogProvider(PublishFeedFactory.this.getFeedAction().getLogProvider());
            scrollView.setFeedDataManageKey(PublishFeedFactory.this.getFeedAction().getFeedKey());
            // Only the top bar is wired to onClick, which still checks v against topBar before
            // acting.
            topBar.setOnClickListener(this);
            topBar.setLogProvider(PublishFeedFactory.this.getFeedAction().getLogProvider());
        }

        @Override
        public void bind(FeedItem feedItem, int position) {
            entity = (MyFeedItem) feedItem;

            // isMine is pushed to the top bar on every bind, before bindData reads the item.
            topBar.setIsMine(isMine);
            topBar.bindData(entity);
            scrollView.bind(entity, position);
            // Each bind queues a drama display report at the row's position on the reporter for
            // this feed's page and subpage.
            DisplayReporter.getReportByPage(PublishFeedFactory.this.getFeedAction().getLogProvider().getPage(),
                    PublishFeedFactory.this.getFeedAction().getLogProvider().getSubpage(), true)
                    .addDramaReport(entity.getDramaInfo(), position, null, GrLocalType.OTHER_LOC);
        }

        @Override
        public void onClick(View v) {
            XrayTraceInstrument.enterViewOnClick(this, v);
            // A tap does nothing until an item with drama info has been bound.
            if (v == topBar && entity != null && entity.getDramaInfo() != null) {
                LogEventBuilder.create(PublishFeedFactory.this.getFeedAction().getLogProvider()).asClick()
                        .withValue("drama_card")
                        .withExtra(new LogParams()
                                .withDramaId(entity.getDramaInfo().getDramaId())
                                .withSubpage("work"))
                        .send("1207");
                // isMore is false here, so openScheme only launches; the click was already logged
                // above as drama_card.
                openScheme(v.getContext(), entity, false);
                EventBus.getDefault().post(new DetailParam(9));
            }
            XrayTraceInstrument.exitViewOnClick();
        }

        /**
         * Launches the drama's command with the feed's page and subpage as prepage and presubpage
         * extras, returning early when there is no item or drama info. With isMore true it also
         * sends a drama_card_more click, using the context as the page provider.
         */
        private void openScheme(Context context, MyFeedItem entity, boolean isMore) {
            if (entity == null || entity.getDramaInfo() == null)
                return;
            Bundle extras = new Bundle();
            extras.putString("prepage", PublishFeedFactory.this.getFeedAction().getLogProvider().getPage());
            extras.putString("presubpage", PublishFeedFactory.this.getFeedAction().getLogProvider().getSubpage());
            SchemeLauncher.launchSchemeWithExtras(context, entity.getDramaInfo().getCmd(),
                    extras);
            if (isMore) {
                LogEventBuilder.create((PageInfoProvider) context).asClick()
                        .withValue("drama_card_more")
                        .withExtra(new LogParams()
                                .withDramaId(entity.getDramaInfo().getDramaId())
                                .withSubpage("work"))
                        .send("1207");
            }
        }
    }
}
