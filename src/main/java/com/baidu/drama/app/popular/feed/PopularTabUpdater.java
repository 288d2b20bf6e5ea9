/*
 * Applies detail-page events, each a DetailParam with a numeric type, to the popular tab's feed
 * rows and tab badges. Type 3 updates watch info and episode previews in a feed container, or a
 * template item's resume point. Type 2 updates subscription state, type 4 like counts, type 5
 * lowers a tab badge by one and type 6 sets a badge. Each method returns at once unless the type
 * is its own. Container methods scan every row, let templates produce an item through createForId,
 * match on drama id and notify the adapter for each changed row.
 */
package com.baidu.drama.app.popular.feed;

import android.text.TextUtils;

import com.baidu.drama.app.detail.config.DetailInfo;
import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.feed.framework.FeedDataList;
import com.baidu.drama.app.feed.template.FeedTemplate;
import com.baidu.drama.app.popular.entity.PopularContinueItem;
import com.baidu.drama.app.popular.entity.PopularItemBase;
import com.baidu.drama.app.popular.entity.PopularTabPage;
import com.baidu.drama.app.popular.entity.TabInfo;
import com.baidu.drama.app.popular.entity.template.PopularTemplate;
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * PopularTabUpdater
 *
 */
public class PopularTabUpdater {
    /**
     * Serves both as the minimum episode count needed to rebuild previews and as the number of
     * episodes kept from the watched one onward.
     */
    private static int maxCommentCount = 5;

    public static void applyComments(DetailParam detailParam, FeedContainer targetContainer) {
        // Defaults to notifying the list view for each updated row.
        applyComments(detailParam, targetContainer, true);
    }

    /**
     * applyComments.
     * @param detailParam
     * @param targetContainer
     * @param notifyListView
     */
    public static void applyComments(DetailParam detailParam, FeedContainer targetContainer, boolean notifyListView) {
        if (detailParam.type != 3) {
            return;
        }
        DetailInfo detailInfo = null;

        if (detailParam.extra instanceof DetailInfo) {
            detailInfo = (DetailInfo) detailParam.extra;
        }

        // The title field is compared with drama ids below, so an empty one could match nothing
        // useful.
        if (detailInfo == null || TextUtils.isEmpty(detailInfo.title)) {
            return;
        }

        FeedDataList dataList = targetContainer.getDataList();

        for (int i = 0; i < dataList.size(); i++) {
            PopularItemBase target = null;

            // Plain items are used directly; templates build an item for the drama id, and any
            // other row is skipped.
            if (dataList.get(i) instanceof PopularItemBase) {
                target = (PopularItemBase) dataList.get(i);
            } else if (dataList.get(i) instanceof PopularTemplate) {
                target = ((PopularTemplate) dataList.get(i))
                        .createForId(detailInfo.title);
            }

            if (target == null || target.getDramaInfo() == null) {
                continue;
            }

            if (detailInfo.title.equals(target.getDramaInfo()
                    .getDramaId())) {
                // Without an owner episode there is no watch info to apply, so the row is left as
                // it was.
                if (detailInfo.owner == null) {
                    continue;
                }
                fillComments(detailInfo, target);
                // Runs after the fill, so it works on the updated watch info and episodes.
                target.bindPlayer();

                // Passing false updates the data without redrawing rows, leaving the refresh to
                // the caller.
                if (notifyListView) {
                    targetContainer.getFeedAction().notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * The implement base update.
     * @param info DetailInfo from episode list page
     * @param item PopularItemBase
     */
    private static void fillComments(DetailInfo info, PopularItemBase item) {
        if (info == null || item == null) {
            return;
        }
        // Watch info is set before any later check can return, so even drama items with too few
        // episodes get it.
        item.setWatchInfo(info.owner);

        // Continue-watching items only clear their red flag. Clearing it posts a type-5
        // DetailParam, the type decrementTabCount handles by lowering a matching tab's badge by
        // one. Their episodes are not touched.
        if (item instanceof PopularContinueItem) {
            PopularContinueItem it = (PopularContinueItem) item;
            if (it.isRed()) {
                it.setRed(false);
                EventBus.getDefault().post(new DetailParam(5, "subscribe", false));
            }
            return;
        }

        // Fewer than five episodes leaves the episode list and the more-episodes flag as they
        // were.
        if (info.items == null || info.items.size() < maxCommentCount) {
            return;
        }
        item.setHasMoreEpisodes(info.followed);

        List<DramaEpisode> dramaEpisodes = new ArrayList<DramaEpisode>();
        int index = 0;
        // index stays 0 until the watched episode appears, then counts it and every later one.
        // Example with eight episodes and the third one watched: episodes 1 to 7 get index
        // 0,0,1,2,3,4,5 and are kept, episode 8 reaches 6 and sets the more-episodes flag. If the
        // watched episode is absent, every episode is kept and the flag keeps the followed value.
        for (DramaEpisode episode : info.items) {

            if (item.getWatchInfo() != null && item.getWatchInfo().getEpisodeId() != null
                    && item.getWatchInfo().getEpisodeId().equals(episode.getEpisodeId())) {
                index = index + 1;
            } else if (index > 0) {
                index = index + 1;
            }

            if (index > maxCommentCount) {
                item.setHasMoreEpisodes(true);
                break;
            }
            dramaEpisodes.add(episode);
        }
        // The list is replaced in place, so holders of the episodes list see the new contents.
        item.getEpisodes().clear();
        item.getEpisodes().addAll(dramaEpisodes);
    }

    /**
     * applyStateUpdate.
     * @param detailParam
     * @param targetContainer
     */
    public static void applyStateUpdate(DetailParam detailParam, FeedContainer targetContainer) {

        // Subscription events need type 2 and a non-empty drama id.
        if (detailParam.type != 2
                || TextUtils.isEmpty(detailParam.id)) {
            return;
        }

        String id = detailParam.id;

        FeedDataList dataList = targetContainer.getDataList();

        for (int i = 0; i < dataList.size(); i++) {
            PopularItemBase target = null;

            if (dataList.get(i) instanceof PopularItemBase) {
                target = (PopularItemBase) dataList.get(i);
            } else if (dataList.get(i) instanceof PopularTemplate) {
                target = ((PopularTemplate) dataList.get(i)).createForId(id);
            }

            // Rows without subscribe info cannot hold the state, so they are skipped.
            if (target == null || target.getDramaInfo() == null
                    || target.getDramaInfo().getSubscribeInfo() == null) {
                continue;
            }

            if (id.equals(target.getDramaInfo().getDramaId())) {
                // enabled maps to subscribe state 1, otherwise 0.
                target.getDramaInfo().getSubscribeInfo().setSubscribe(detailParam.enabled ? 1 : 0);
                // Visibility is copied as given, whatever the subscribe value.
                target.getDramaInfo().getSubscribeInfo().setShow(detailParam.visible);
                targetContainer.getFeedAction().notifyItemChanged(i);
            }
        }
    }

    /**
     * applyProgress.
     * @param detailParam
     * @param targetTemplate
     */
    public static void applyProgress(DetailParam detailParam, FeedTemplate targetTemplate) {
        // Progress events use the same type 3 as applyComments and need a template with at least
        // one item.
        if (detailParam.type != 3
                || targetTemplate == null
                || targetTemplate.getItems().size() <= 0) {
            return;
        }

        DramaEpisode episode = null;

        if (detailParam.extra instanceof DetailInfo) {
            episode = ((DetailInfo) detailParam.extra).owner;
        }

        if (episode == null || TextUtils.isEmpty(episode.getDramaId())) {
            return;
        }

        for (FeedTemplate.FeedItem item : targetTemplate.getItems()) {
            // Only items with action type "1" and a drama id can take a resume point.
            if (!"1".equals(item.getActionType()) || TextUtils.isEmpty(item.getDramaId())) {
                continue;
            }
            if (!item.getDramaId().equals(episode.getDramaId())) {
                continue;
            }
            // The tag defaults to the current episode. When that episode is finished, its type
            // is 1 and a next episode exists, the tag moves to the next episode with duration
            // 0.001, the same value used when no progress is known.
            item.setTag(episode.getEpisodeId());
            if (episode.getPlayProgressInfo() != null && episode.getPlayProgressInfo().isFinish() && episode.getType() == 1
                    && episode.getPlayProgressInfo().getNextWatchInfo() != null) {
                item.setTag(episode.getPlayProgressInfo().getNextWatchInfo().getEpisodeId());
                item.setDuration(0.001d);
            } else if (episode.getPlayProgressInfo() != null) {
                // A progress object that does not meet the finished-and-next conditions uses its
                // playAt value as the duration.
                item.setDuration(episode.getPlayProgressInfo().getPlayAt());
            } else {
                item.setDuration(0.001d);
            }
            // Only the first matching item is updated.
            break;
        }
    }

    public static void applyLikeCount(DetailParam detailParam, FeedContainer targetContainer) {

        // Like events need type 4 and a non-empty drama id.
        if (detailParam.type != 4
                || TextUtils.isEmpty(detailParam.id)) {
            return;
        }

        String id = detailParam.id;

        FeedDataList dataList = targetContainer.getDataList();

        for (int i = 0; i < dataList.size(); i++) {
            PopularItemBase target = null;

            if (dataList.get(i) instanceof PopularItemBase) {
                target = (PopularItemBase) dataList.get(i);
            } else if (dataList.get(i) instanceof PopularTemplate) {
                target = ((PopularTemplate) dataList.get(i)).createForId(id);
            }

            // The null like count check guards the unboxing to int below.
            if (target == null
                    || target.getDramaInfo() == null
                    || target.getDramaInfo().getInteractInfo() == null
                    || target.getDramaInfo().getInteractInfo().getLikeCount() == null) {
                continue;
            }

            if (id.equals(target.getDramaInfo().getDramaId())) {
                int likeCount = target.getDramaInfo().getInteractInfo().getLikeCount();

                // Example: enabled turns 3 into 4. Disabled turns 3 into 2, but 0 stays 0, so the
                // count never goes negative.
                if (detailParam.enabled) {
                    ++likeCount;
                } else if (likeCount > 0) {
                    --likeCount;
                }

                target.getDramaInfo().getInteractInfo().setLikeCount(likeCount);
                targetContainer.getFeedAction().notifyItemChanged(i);
            }
        }
    }

    /**
     * decrementTabCount.
     * @param detailParam
     * @param tabPage
     * @param tabView
     */
    public static void decrementTabCount(DetailParam detailParam, PopularTabPage tabPage, FanleTabView tabView) {
        // Type 5 needs both the tab page and the tab view, and at least one tab.
        if (detailParam.type != 5
                || tabPage == null
                || tabView == null
                || tabPage.getTabs().size() <= 0) {
            return;
        }

        for (int i = 0; i < tabPage.getTabs().size(); i++) {
            TabInfo info = tabPage.getTabs().get(i);
            // Only the first tab with the matching id and a positive count is lowered, so badges
            // never go below zero. Badges are redrawn only when a count changed.
            if (info.getTabId() != null && info.getTabId().equals(detailParam.id) && info.getRedCount() > 0) {
                info.setRedCount(info.getRedCount() - 1);
                tabView.refreshAllBadges();
                break;
            }
        }
    }

    public static void setTabCount(DetailParam detailParam, PopularTabPage tabPage, FanleTabView tabView) {
        // Type 6 carries the new badge count as an Integer in extra.
        if (detailParam.type != 6
                || tabPage == null
                || tabView == null
                || tabPage.getTabs().size() <= 0) {
            return;
        }
        TabInfo info = null;
        // Any extra that is not an Integer, including null, leaves every badge unchanged.
        if (!(detailParam.extra instanceof Integer)) {
            return;
        }
        int count = (Integer) detailParam.extra;
        for (TabInfo temp : tabPage.getTabs()) {
            if (temp.getTabId() != null && temp.getTabId().equals(detailParam.id)
                    && temp.getRedCount() != count) {
                info = temp;
                break;
            }
        }
        if (info != null) {
           info.setRedCount(count);
           tabView.refreshAllBadges();
        }
    }
}
