/*
 * Shows an episode-selection panel at the bottom of a detail page and links it to a secondary
 * pager. Construction inflates the layout and passes its view stub to an EpisodeListController.
 * bindPager then gives that controller the log settings, episode source, scroll listener, drama
 * and adapter from the pager config, and links the two in both directions: pager data changes
 * refresh the list, and taps in the list move the pager. As a PageEventBus listener, onEvent lets
 * selection and panel-visibility events drive the same controller.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.EpisodeListController;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.event.EpisodeEvents;
import com.baidu.drama.app.detail.log.EpisodeLogger;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener;
import com.baidu.minivideo.widget.pager.PageEventBus;
import com.baidu.minivideo.widget.pager.PagerDataModel;
import com.baidu.minivideo.widget.pager.SecondaryPageContainer;
import com.baidu.minivideo.widget.pager.secondary.SecondaryPage;
import com.baidu.mv.drama.R;

public class BottomSelectEpisode extends FrameLayout implements PageEventBus.Listener  {

    private FrameLayout container;
    private EpisodeListController episodeController;
    private SecondaryPageContainer pageContainer;
    private PagerDataModel pager;
    private PageInfoProvider logProvider;

    public BottomSelectEpisode(Context context) {
        this(context, null);
    }

    public BottomSelectEpisode(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomSelectEpisode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // inflate with a non-null root attaches the layout to this view and returns the root, so
        // container is this view itself.
        container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_select_episode_layout, this);
        ViewStub stub = (ViewStub) container.findViewById(R.id.select_episode_stub);
        // The controller is created once here and reused by every later bindPager and onEvent
        // call, so those calls need no null check.
        episodeController = new EpisodeListController(stub);
    }

    /**
     * Call this before bindPager: the provider is read once there and handed to the controller, so
     * setting it later does not reach the controller.
     */
    public void setLogProvider(PageInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    public void bindPager(final SecondaryPageContainer secondaryContainer, final SecondaryPage.Params config) {
        final PagerDataModel pagerModel = config.getPagerModel();
        secondaryContainer.getPageContainer().getRecyclerView();

        episodeController.setLogProvider(logProvider);
        episodeController.setEpisodeLogger(new EpisodeLogger(config.getLogInfo()));
        episodeController.setEpisodeSource(config.getEpisodeSource());
        episodeController.setScrollListener(config.getScrollListener());
        // Item 0 of the data source is cast to DramaDetail, so the config must put the drama
        // detail first.
        episodeController.bindDrama((DramaDetail) config.getDataSource().getItem(0));
        episodeController.setEpisodeAdapter(pagerModel.getAdapter());
        // Whole-list changes and insertions rebuild the episode list, while range changes are
        // forwarded with the same index and count so only those rows update.
        pagerModel.setDataListener(new PagerDataModel.DataListener() {
            @Override
            public void onDataChanged() {
                episodeController.refresh();
            }

            @Override
            public void onItemRangeChanged(int index, int count) {
                episodeController.notifyRangeChanged(index, count);
            }

            @Override
            public void onItemRangeInserted(int index, int count) {
                episodeController.refresh();
            }
        });
        episodeController.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder viewHolder, int position) {
                // Each tap builds a fresh logger from the same log info.
                new EpisodeLogger(config.getLogInfo()).logAction(4);
                secondaryContainer.getPageContainer().scrollToPosition(position, false);
            }
        });
        this.pageContainer = secondaryContainer;
        this.pager = pagerModel;
    }

    @Override
    public void onEvent(PageEventBus.Event event) {
        // Event types other than these two are ignored, and each payload is cast to the class that
        // matches its type.
        if (event.getType() == EpisodeEvents.SELECT_EPISODE) {
            EpisodeEvents.SelectEpisode payload = (EpisodeEvents.SelectEpisode) event.getData();
            episodeController.selectEpisode(payload.position);
        } else if (event.getType() == EpisodeEvents.PANEL_VISIBILITY) {
            EpisodeEvents.PanelVisibility panelEvent = (EpisodeEvents.PanelVisibility) event.getData();
            if (panelEvent.visible) {
                episodeController.showEpisodes();
            } else {
                episodeController.hideEpisodes();
            }
        }
    }
}
