/*
 * Shows one search-recommendation group as a row of three equal-sized drama tiles.
 * setLogProviderAndStyle must be called before bindGroup because binding reads the provider's page
 * to report exposures, and setQuery only takes effect at the next bind. bindGroup binds the
 * group's first three dramas and reports each one at a flattened position of groupPosition * 3 +
 * index. A tap picks an episode to play and registers a linkage built from the detail models of
 * the first groupCount groups, so the detail page can page through all of them. The view then
 * opens the episode's scheme and reports the click at the same flattened position.
 */
package com.baidu.drama.app.search.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.StatusTexts;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.popular.feed.FeedClickHandler;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.drama.app.popular.template.TplOneImgDramaView;
import com.baidu.drama.app.popular.ubc.DisplayReporter;
import com.baidu.drama.app.refresh.RefreshManager;
import com.baidu.drama.app.search.report.SearchReport;
import com.baidu.drama.app.search.result.SearchDramaGroupEntity;
import com.baidu.drama.app.search.result.SearchEpisodeEntity;
import com.baidu.drama.app.search.linkage.SearchLinkage;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class SearchRecommendView extends LinearLayout implements View.OnClickListener {
    private View itemsContainer;
    private TplOneImgDramaView oneImgView;
    private TplOneImgDramaView twoImgView;
    private TplOneImgDramaView threeImgView;
    private SearchDramaGroupEntity group;
    /**
     * Fixed source label used both for tile log info and for exposure and click reports.
     */
    private String location = "search_found";
    private String style;
    private int itemWidth;
    private int itemHeight;
    private Context context;
    private PageInfoProvider logProvider;
    private int groupPosition;
    private String mQuery = "";
    private List<SearchDramaGroupEntity> groups;
    /**
     * Number of leading entries of groups that openDrama walks, so it must not exceed
     * groups.size().
     */
    private int groupCount;

    public SearchRecommendView(Context context) {
        this(context, null);
    }

    public SearchRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void bindGroup(SearchDramaGroupEntity group, int position) {
        // A group with fewer than three dramas is skipped entirely, leaving the previous group's
        // content and position bound; dramas beyond the third are never shown.
        if (group.getDramaList().size() < 3) {
            return;
        }
        this.group = group;
        this.groupPosition = position;
        bindItem(oneImgView, 0, groupPosition);
        bindItem(twoImgView, 1, groupPosition);
        bindItem(threeImgView, 2, groupPosition);
    }

    public void setQuery(String query) {
        this.mQuery = query;
    }

    public void setGroups(List<SearchDramaGroupEntity> groups, int count) {
        this.groups = groups;
        this.groupCount = count;
    }

    /**
     * Binds one tile and reports its exposure at position groupIndex * 3 + index; for example,
     * group 2, tile 1 is reported at position 7.
     */
    private void bindItem(TplOneImgDramaView imgDramaView, int index, int groupIndex) {
        imgDramaView.bindModel(group.getDramaList().get(index));
        imgDramaView.setLogInfo(true, location, style);
        // An empty query is not passed on, so a tile keeps any query it already had.
        if (!TextUtils.isEmpty(mQuery)) {
            imgDramaView.setQuery(mQuery);
        }
        imgDramaView.setLogProvider(logProvider);
        Map<String, Object> map = new HashMap<>();
        map.put("loc", location);
        map.put("style", style);
        DisplayReporter.getReportByPage(logProvider.getPage(), logProvider.getSubpage(), true).addDramaReport(group.getDramaList().get(index).getDramaInfo(), groupIndex * 3 + index, map, GrLocalType.FEED_LOC);
    }

    public void setLogProviderAndStyle(PageInfoProvider logProvider, String style) {
        this.logProvider = logProvider;
        this.style = style;
    }

    private void initView() {
        itemsContainer = inflate(getContext(), R.layout.feed_three_img_holder, this);
        oneImgView = itemsContainer.findViewById(R.id.tpl_drama_one);
        twoImgView = itemsContainer.findViewById(R.id.tpl_drama_two);
        threeImgView = itemsContainer.findViewById(R.id.tpl_drama_three);
        // Three tiles share the screen width minus 45dp of spacing, and height is 4:3 of width.
        // For example, with a 1080-pixel screen at density 3, width is (1080 - 135) / 3 = 315 and
        // height is 315 * 4 / 3 = 420.
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int totalSpace = DisplayUtils.dip2px(context, 45);
        itemWidth = (screenWidth - totalSpace) / 3;
        itemHeight = itemWidth * 4 / 3;
        oneImgView.setImageSize(itemWidth, itemHeight);
        twoImgView.setImageSize(itemWidth, itemHeight);
        threeImgView.setImageSize(itemWidth, itemHeight);
        oneImgView.setOnClickListener(this);
        twoImgView.setOnClickListener(this);
        threeImgView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Tile ids map to dramas 0, 1 and 2 of the currently bound group.
        switch (v.getId()) {
            case R.id.tpl_drama_one:
                openDrama(context, group.getDramaList().get(0));
                break;
            case R.id.tpl_drama_two:
                openDrama(context, group.getDramaList().get(1));
                break;
            case R.id.tpl_drama_three:
                openDrama(context, group.getDramaList().get(2));
                break;
            default:
                break;

        }
        XrayTraceInstrument.exitViewOnClick();
    }


    /**
     * Chooses the episode to open: the playable watch record first, otherwise the first playable
     * episode; if neither exists, nothing opens and nothing is reported.
     */
    private void openDrama(Context context, SearchEpisodeEntity entity) {
        DramaEpisode currentClickedEpisode = null;

        if (entity.hasPlayableWatchInfo()) {
            currentClickedEpisode = entity.getWatchInfo();
        }

        if (currentClickedEpisode == null && entity.hasPlayableEpisodes()) {
            currentClickedEpisode = entity.getEpisodes().get(0);
        }
        if (currentClickedEpisode == null) {
            return;
        }

        // Collect the detail models of all groups so the detail page can page through them
        List<DetailFeedEntity> modelList = new ArrayList<>();
        for (int k = 0; k < groupCount; k++) {
            for (int j = 0; j < groups.get(k).getDramaList().size(); j++) {
                SearchEpisodeEntity tmp = groups.get(k).getDramaList().get(j);
                DetailFeedEntity detailModel = tmp.getDetailModel();
                // Dramas without a detail model are skipped, so the linkage can hold fewer entries
                // than there are dramas.
                if (detailModel != null) {
                    modelList.add(detailModel);
                }
            }
        }
        SearchLinkage linkage = new SearchLinkage(modelList);
        // Registering the linkage lets the detail page look it up by the key placed in the bundle
        // below.
        RefreshManager.getInstance().register(linkage);

        Bundle bundle = new Bundle();
        bundle.putString("key_data_linkage", linkage.getKey());
        // Drama-click logging is turned off for the opened page because this view reports the
        // drama click itself after opening.
        bundle.putBoolean("key_log_drama_click", false);
        bundle.putBoolean("key_log_episode_click", true);
        bundle.putBoolean("key_log_video_click", true);
        bundle.putString("prepage", logProvider.getPage());
        bundle.putString("presubpage", "");
        if (currentClickedEpisode != null) {
            // A resume position is passed only for a valid, unfinished record on an episode whose
            // type is 1.
            if (currentClickedEpisode.getPlayProgressInfo() != null && currentClickedEpisode.getPlayProgressInfo().hasPlayed()
                    && !currentClickedEpisode.getPlayProgressInfo().isFinish() && currentClickedEpisode.getType() == 1) {
                bundle.putDouble("play_at", currentClickedEpisode.getPlayProgressInfo().getPlayAt());
            }
            // All four player status texts carry the same source label, which is attached to the
            // episode before opening.
            StatusTexts texts = new StatusTexts();
            texts.setPlayText("search_found");
            texts.setPauseText("search_found");
            texts.setReplayText("search_found");
            texts.setNextText("search_found");
            currentClickedEpisode.setStatusTexts(texts);
            FeedClickHandler.INSTANCE.openScheme(context, currentClickedEpisode, bundle);
            if (entity.getDramaInfo() != null) {
                // The click is reported at the same flattened position as the exposure.
                int index = group.getDramaList().indexOf(entity);
                SearchReport.reportDramaClick(logProvider, groupPosition * 3 + index, entity.getDramaInfo(), location, style);
            }
        }
    }
}
