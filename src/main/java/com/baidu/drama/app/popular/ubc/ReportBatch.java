/*
 * Collects display log items for one page and sends them in groups. Each add method checks and
 * sets a shown flag on the drama, episode or video so that object is queued once, builds a LogItem
 * with ids, position, log extension and type, and appends it to pendingReports; with autoSubmit
 * on, reaching five pending items triggers flushReports. flushReports hands draining to the IO
 * thread pool, which removes up to five items at a time under the list's lock and passes each
 * group, wrapped with page details, to DisplayReporter.logShow. Page details come from a snapshot
 * taken at construction.
 */
package com.baidu.drama.app.popular.ubc;

import android.text.TextUtils;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.drama.app.detail.entity.VideoType;
import com.baidu.drama.app.popular.feedcache.GrHelper;
import com.baidu.drama.app.popular.feedcache.GrLocalType;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.utils.NetworkUtils;
import common.log.LogItem;
import common.log.LogParams;
import common.pool.IoThreadPools;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBatch {
    /**
     * Appended to by add methods on the caller's thread and emptied by flush tasks on IO threads,
     * which is why a concurrent list is used.
     */
    public List<LogItem> pendingReports = new CopyOnWriteArrayList<LogItem>();
    /**
     * When true, each add that leaves five or more items pending starts a flush; when false, items
     * wait for an explicit flushReports call.
     */
    public boolean autoSubmit;
    /**
     * Snapshot from copyPageInfo, or null when the constructor got null.
     */
    public PageInfoProvider pageInfo;

    public ReportBatch(PageInfoProvider pageInfo, boolean autoSubmit) {
        this.pageInfo = copyPageInfo(pageInfo);
        this.autoSubmit = autoSubmit;
    }

    /**
     * These getters return "" only when the whole snapshot is null; a snapshot getter that returns
     * null still yields null.
     */
    public String getPage() {
        return this.pageInfo == null ? "" : this.pageInfo.getPage();
    }

    public String getSubpage() {
        return this.pageInfo == null ? "" : this.pageInfo.getSubpage();
    }

    public String getPrepage() {
        return this.pageInfo == null ? "" : this.pageInfo.getPrepage();
    }

    public String getPresubpage() {
        return this.pageInfo == null ? "" : this.pageInfo.getPresubpage();
    }

    /**
     * The shown flag is set before the item is queued, so a second call for the same drama object
     * returns early even if the first item has not been sent yet.
     */
    public void addDramaReport(DramaDetail drama, int itemPos, Map<String, Object> extraInfo,
                               GrLocalType localType) {
        if (drama == null) {
            return;
        }

        // each item is reported only once
        if (drama.getExtra().isShowReported()) {
            return;
        }

        drama.getExtra().setShowReported(true);

        LogItem reportItem = new LogItem();
        reportItem
                .withId(drama.getDramaId())
                .withPos(itemPos)
                .withLogParams(
                        LogParams.create().withLogext(drama.getLogExt())
                                .withItemType(ReportType.REPORT_TYPE_DRAMA.toStringValue()))
                .withType(ReportType.REPORT_TYPE_DRAMA.toStringValue());

        // Each extraInfo entry is added to the item; a null or empty map adds nothing.
        if (extraInfo != null && extraInfo.size() > 0) {
            Set<String> keys = extraInfo.keySet();
            for (String key : keys) {
                reportItem.put(key, extraInfo.get(key));
            }
        }

        this.pendingReports.add(reportItem);
        // Example: with autoSubmit on and four items pending, this add makes five and flushes;
        // with it off the list just grows.
        if (this.autoSubmit && pendingReports.size() >= 5) {
            flushReports();
        }
        // Runs only for a newly queued drama, after any flush has been handed off.
        GrHelper.INSTANCE.recordShow(drama, localType);
    }

    public void addEpisodeReport(DramaEpisode episode, int itemPos) {
        addEpisodeReportWithExtras(episode, itemPos, null);
    }

    public void addEpisodeReportWithExtras(DramaEpisode episode, int itemPos,
                                           Map<String, Object> extraInfo) {
        if (episode == null) {
            return;
        }
        // Deduplication uses the episode's play flags; the item carries the episode id and the
        // drama id, the latter also inside the log params.
        if (episode.getPlayFlags().isShowReported()) {
            return;
        }
        episode.getPlayFlags().setShowReported(true);
        LogItem reportItem = new LogItem();
        reportItem
                .withId(episode.getEpisodeId())
                .withDramaId(episode.getDramaId())
                .withPos(itemPos)
                .withLogParams(LogParams.create().withLogext(episode.getLogExt())
                        .withItemType(ReportType.REPORT_TYPE_EPISODE.toStringValue())
                        .withDramaId(episode.getDramaId()))
                .withType(ReportType.REPORT_TYPE_EPISODE.toStringValue());

        if (extraInfo != null && extraInfo.size() > 0) {
            Set<String> keys = extraInfo.keySet();
            for (String key : keys) {
                reportItem.put(key, extraInfo.get(key));
            }
        }

        this.pendingReports.add(reportItem);
        if (this.autoSubmit && pendingReports.size() >= 5) {
            flushReports();
        }
    }

    public void addVideoReport(DramaEpisode episode, VideoInfo video, int itemPos,
                               Map<String, Object> extraInfo) {
        if (episode == null
                || video == null) {
            return;
        }
        // Only the video's own flag decides whether to skip; the episode's videoShowReported flag
        // is set as well but not checked here.
        if (video.getPlayFlags().isShowReported()) {
            return;
        }
        episode.getPlayFlags().setVideoShowReported(true);
        video.getPlayFlags().setShowReported(true);
        LogItem reportItem = new LogItem();
        reportItem
                .withId(video.getVid())
                .withDramaId(episode.getDramaId())
                .withPos(itemPos)
                .withType(ReportType.REPORT_TYPE_VIDEO.toStringValue());

        // Log params depend on the video type: EPISODE adds the episode id to both item and
        // params, PERIPHERY carries only the drama id, and any other type leaves log params unset.
        if (episode.getVideoType() == VideoType.EPISODE) {
            reportItem.withEpisodeId(episode.getEpisodeId());
            reportItem
                    .withLogParams(LogParams.create().withLogext(video.getLogExt())
                            .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                            .withDramaId(episode.getDramaId())
                            .withEpisodeId(episode.getEpisodeId()));
        } else if (episode.getVideoType() == VideoType.PERIPHERY) {
            reportItem.withLogParams(LogParams.create().withLogext(video.getLogExt())
                    .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                    .withDramaId(episode.getDramaId()));
        }
        if (extraInfo != null && extraInfo.size() > 0) {
            Set<String> keys = extraInfo.keySet();
            for (String key : keys) {
                reportItem.put(key, extraInfo.get(key));
            }
        }

        this.pendingReports.add(reportItem);
        if (this.autoSubmit && pendingReports.size() >= 5) {
            flushReports();
        }
    }

    /**
     * Returns early when nothing is pending or no network is available, so items stay queued for a
     * later flush; the sending itself happens on an IO thread.
     */
    public void flushReports() {
        if (pendingReports == null
                || pendingReports.size() <= 0) {
            return;
        }
        boolean networkIsOk = NetworkUtils.isNetworkAvailable(BaseApplication
                .getInstance());
        if (!networkIsOk) {
            return;
        }
        IoThreadPools.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // send pending items in chunks of at most 5
                    while (pendingReports.size() > 0) {
                        JSONArray array = new JSONArray();
                        int itemCount = 0;
                        synchronized (pendingReports) {
                            while (itemCount < 5
                                    && pendingReports.size() > 0) {
                                // Another flush task may drain the same list at the same time, so
                                // the size check and remove(0) are done under the list's lock.
                                LogItem dargReportItem = pendingReports.remove(0);
                                JSONObject itemJson = dargReportItem.toJson();
                                array.put(itemJson);
                                itemCount++;
                            }
                        }
                        // Empty when another flush task emptied the list between the outer size
                        // check and taking the lock; the loop then re-checks the size and ends.
                        if (array.length() <= 0) {
                            continue;
                        }
                        // Page details are read from the snapshot at send time; prepage and
                        // presubpage are left out when empty or null, and org.json drops the
                        // subpage key if its value is null.
                        JSONObject finalValue = new JSONObject();
                        try {
                            finalValue.put("action_id", "display");
                            finalValue.put("subpage", getSubpage());
                            if (!TextUtils.isEmpty(getPrepage())) {
                                finalValue.put("prepage", getPrepage());
                            }
                            if (!TextUtils.isEmpty(getPresubpage())) {
                                finalValue.put("presubpage", getPresubpage());
                            }
                            finalValue.put("item", array);

                            DisplayReporter.logShow(getPage(), finalValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any other exception ends this task; items still pending wait for the next
                    // flush.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Reads all five values once so the batch keeps the page details it was created with, whatever
     * the source provider returns later; null input gives a null snapshot.
     */
    private PageInfoProvider copyPageInfo(PageInfoProvider pageInfo) {
        final String page;
        final String subpage;
        final String prepage;
        final String presubpage;
        final String source;

        if (pageInfo != null) {
            page = pageInfo.getPage();
            subpage = pageInfo.getSubpage();
            prepage = pageInfo.getPrepage();
            presubpage = pageInfo.getPresubpage();
            source = pageInfo.getSource();
        } else {
            return null;
        }
        return new PageInfoProvider() {

            @Override
            public String getSource() {
                return source;
            }

            @Override
            public String getSubpage() {
                return subpage;
            }

            @Override
            public String getPresubpage() {
                return presubpage;
            }

            @Override
            public String getPrepage() {
                return prepage;
            }

            @Override
            public String getPage() {
                return page;
            }
        };
    }
}
