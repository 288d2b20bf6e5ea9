/*
 * Seeds the episode pager from a linkage item's feed entity, which already holds drama info,
 * author info and some episodes, instead of requesting a first page. onInitialize turns those
 * episodes into pages reported with code 0. It also sets headIndex and tailIndex from their orders
 * and clears hasMore when the tail is the drama's last episode. Later loads in both directions
 * come from the base class's network requests, using the drama id taken here. Episodes parsed by
 * those loads also get drama and author info from the feed entity, through the overridden getters.
 */
package com.baidu.drama.app.detail.loader;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.detail.request.model.LinkageItem;
import com.baidu.minivideo.widget.pager.ValueHolder;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DetailEpisodeLoader extends EpisodeListDataLoader {
    public DetailEpisodeLoader(LinkageItem linkageItem) {
        super((ValueHolder) linkageItem);
        // Null checks on detailSource throughout mean a missing linkage item yields null info, a
        // null drama id and an episode count of zero.
        detailSource = linkageItem == null ? null : linkageItem.getLinkageEntity();
        setDramaId(detailSource == null ? null : detailSource.getDramaInfo() == null
                ? null : detailSource.getDramaInfo().getDramaId());
    }

    private final DetailFeedEntity detailSource;

    @Override
    public EpisodeDetail getCurrentEpisode() {
        return this.currentEpisode;
    }

    /**
     * Set only when the feed entity carries exactly one episode; it stays null otherwise, so the
     * base onLoadFirst then takes its no-current-episode path.
     */
    private EpisodeDetail currentEpisode;

    @Override
    protected UserInfo getAuthorInfo() {
        return detailSource == null ? null : detailSource.getAuthorInfo();
    }

    @Override
    protected DramaDetail getDrama() {
        return detailSource == null ? null : detailSource.getDramaInfo();
    }

    @Override
    protected void onInitialize() {
        try {
            // Completion with code 0 is signalled before any page is added.
            notifyCompleted(0, null);
            List<DramaEpisode> episodes = (detailSource == null ? null : detailSource.getEpisodes());
            // Missing drama info counts as zero episodes, so the last-episode checks below compare
            // the tail against -1.
            int episodeCount = detailSource == null ? 0 :
                    (detailSource.getDramaInfo() == null ? 0 :
                            detailSource.getDramaInfo().getEpisodeCount());
            // A single episode becomes the current episode, and head and tail both take its order,
            // or 0 if the order is absent.
            if (episodes != null && episodes.size() == 1) {
                EpisodeDetail episodeRes = new EpisodeDetail(1);
                episodeRes.setDramaInfo(detailSource == null ? null : detailSource.getDramaInfo());
                episodeRes.setAuthorInfo(detailSource == null ? null : detailSource.getAuthorInfo());
                episodeRes.setWatchInfo(episodes.get(0));
                currentEpisode = episodeRes;
                headIndex = tailIndex = currentEpisode == null
                        ? 0 : currentEpisode.getWatchInfo() == null
                        || currentEpisode.getWatchInfo().getEpisodeOrder() == null
                        ? 0 : currentEpisode.getWatchInfo().getEpisodeOrder();
                // Orders are counted from 0: with 10 episodes an order of 9 is the last one, so no
                // forward loading remains.
                if (tailIndex == episodeCount - 1) {
                    hasMore = false;
                }
                notifyPageAdded(0, 1, currentEpisode);
            } else {
                // Head and tail come from the first and last list items, so the list must already
                // run in order; orders 3 to 7 give head 3 and tail 7.
                headIndex = episodes == null ? 0
                        : CollectionsKt.firstOrNull(episodes) == null
                        || CollectionsKt.firstOrNull(episodes).getEpisodeOrder() == null
                        ? 0 : CollectionsKt.firstOrNull(episodes).getEpisodeOrder();
                tailIndex = episodes == null ? 0
                        : CollectionsKt.lastOrNull(episodes) == null
                        || CollectionsKt.lastOrNull(episodes).getEpisodeOrder() == null
                        ? 0 : CollectionsKt.lastOrNull(episodes).getEpisodeOrder();
                if (tailIndex == episodeCount - 1) {
                    hasMore = false;
                }
                // Every feed episode is added as its own page in list order, each carrying the
                // feed's drama and author info.
                if (episodes != null) {
                    Iterator<? extends DramaEpisode> eit = episodes.iterator();
                    int index = 0;
                    while (eit.hasNext()) {
                        DramaEpisode it = eit.next();
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        index++;
                        EpisodeDetail episodeRes = new EpisodeDetail(1);
                        episodeRes.setDramaInfo(detailSource == null ? null : detailSource.getDramaInfo());
                        episodeRes.setAuthorInfo(detailSource == null ? null : detailSource.getAuthorInfo());
                        episodeRes.setWatchInfo(it);
                        notifyPageAdded(0, 1, episodeRes);
                    }
                }
            }
            // hasMore stays at its current value unless a tail check above cleared it.
            notifyHasMore(0, hasMore);
        } catch (Exception e) {
            // Any exception, including one from a callback, reports an error with code 0 and an
            // empty message.
            notifyError(0, "");
        }
    }
}
