/*
 * Static helpers that report drama detail page events. Each builds one event with LogEventBuilder
 * from the page's PageInfoProvider, marks it as a click, display or read, and sets a value naming
 * the element. It then attaches LogParams extras keyed by the drama id and sends the event under a
 * numeric key. All but the two novel guide methods send nothing when the provider is null.
 * Staff-related events share actorType to tag the item type, and logActorLoc keeps per-StaffItem
 * state so that a show is sent once.
 */
package com.baidu.drama.app.dramadetail.log;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dramadetail.model.StaffItem;
import com.baidu.drama.app.popular.ubc.ReportType;
import common.log.LogParams;
import common.share.social.SharePlatform;

/**
 * 剧集详情页日志
 */

public class DramaDetailLogger {

    private static String TAG = "DramaDetailAppLog";
    /**
     * Item type values for the review entrance events, chosen by hasScore.
     */
    private static String HAVE_SCORE = "have_score";
    private static String NO_SCORE = "no_score";


    /**
     * 分享的点击日志
     */
    public static void logShare(PageInfoProvider provider, String dramaId) {
        if (provider == null) {
            return;
        }
        // The bottom bar sends this when the share dialog opens; logShareTo follows for a chosen
        // platform under the same key.
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("share")
                .withExtra(LogParams.create().withDramaId(dramaId))
                .send("1195");
    }

    /**
     * 分享到平台的点击日志
     */
    public static void logShareTo(PageInfoProvider provider, String dramaId, int platform,
                                  String dramaType) {
        if (provider == null) {
            return;
        }
        // The platform int becomes a name through SharePlatform, and dramaType is carried in the
        // loc field.
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("shareto")
                .withExtra(LogParams.create().withDramaId(dramaId)
                        .withName(SharePlatform.getPlatformName(platform))
                        .withLoc(dramaType))
                .send("1195");
    }

    /**
     * 继续观看的日志
     */
    public static void logWatchingHistory(PageInfoProvider provider, String dramaId) {
        if (provider == null) {
            return;
        }
        // Carries only the drama id, sent from the bottom bar's continue action.
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("watching_his")
                .withExtra(LogParams.create().withDramaId(dramaId))
                .send("1207");
    }

    /**
     * 物料的点击日志
     */
    public static void logEpisodeItemRead(PageInfoProvider provider, String dramaId,
                                          int position, String itemId, String logExt,
                                          String ct, String source, String errorInfo) {
        if (provider == null) {
            return;
        }
        // A read event tagged with action id clk. itemId goes out both as item id and as mv id,
        // source fills the pvid field and errorInfo the url field. A nested JSON string repeats
        // the log ext, drama id and video item type.
        LogEventBuilder.create(provider)
                .asRead()
                .withExtra(LogParams.create()
                        .withActionId("clk")
                        .withPos(String.valueOf(position))
                        .withItemId(itemId)
                        .withDramaId(dramaId)
                        .withCtk(ct)
                        .withPvid(source)
                        .withUrl(errorInfo)
                        .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                        .withMvId(itemId)
                        .withGrExt(LogParams.create()
                                .withLogext(logExt)
                                .withDramaId(dramaId)
                                .withItemType(ReportType.REPORT_TYPE_VIDEO.toStringValue())
                                .toJson()))
                .send("1500");
    }

    /**
     * 评论入口点击日志
     */
    public static void logReviewEntranceClick(PageInfoProvider provider, String dramaId,
                                              boolean hasScore) {
        if (provider == null) {
            return;
        }
        // Identical to logReviewEntranceShow except that it is marked as a click.
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("review_entrance")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(hasScore ? HAVE_SCORE : NO_SCORE))
                .send("1207");
    }

    /**
     * 评论入口展示日志
     */
    public static void logReviewEntranceShow(PageInfoProvider provider, String dramaId,
                                             boolean hasScore) {
        if (provider == null) {
            return;
        }
        // hasScore true sends have_score, false sends no_score.
        LogEventBuilder.create(provider)
                .asDisplay()
                .withValue("review_entrance")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(hasScore ? HAVE_SCORE : NO_SCORE))
                .send("1207");
    }

    /**
     * A null staffItem throws NullPointerException here; of the callers, only logFollowState
     * checks for null first.
     */
    private static String actorType(StaffItem staffItem) {
        // Only dynamicUpdate 1 (an unseen update) counts as "new". Any other value, including 0,
        // is "normal".
        return staffItem.getDynamicUpdate() == 1 ? "new" : "normal";
    }

    /**
     * 展示主创图片日志
     */
    public static void logSingleActorShow(PageInfoProvider provider, String dramaId,
                                          StaffItem staffItem) {
        if (provider == null) {
            return;
        }
        // Sends the staff member's name and id along with the new or normal tag from actorType.
        LogEventBuilder.create(provider)
                .asDisplay()
                .withValue("single_actor")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(actorType(staffItem))
                        .withName(staffItem.getName())
                        .withUid(staffItem.getId()))
                .send("1207");
    }

    /**
     * 点击主创图片日志
     */
    public static void logSingleActorClick(PageInfoProvider provider, String dramaId,
                                           StaffItem staffItem) {
        if (provider == null) {
            return;
        }
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("single_actor")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(actorType(staffItem))
                        .withName(staffItem.getName())
                        .withUid(staffItem.getId())
                )
                .send("1207");
    }

    /**
     * 关注主创的展示或点击日志
     */
    public static void logFollow(PageInfoProvider provider, String loc, String dramaId,
                                 boolean isShow, StaffItem staff) {
        if (provider == null) {
            return;
        }
        // The builder is filled before the event kind is known. isShow then picks a display under
        // 1207 or a click under 1193, the key that logFollowState also uses for a follow.
        LogEventBuilder builder = LogEventBuilder.create(provider)
                .withValue("follow")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(actorType(staff))
                        .withLoc(loc)
                        .withName(staff.getName())
                        .withUid(staff.getId())
                );
        if (isShow) {
            builder.asDisplay().send("1207");
        } else {
            builder.asClick().send("1193");
        }
    }

    /**
     * 查看全部主创打日志
     */
    public static void logViewAll(PageInfoProvider provider, String dramaId,
                                  boolean isEnd) {
        if (provider == null) {
            return;
        }
        // isEnd true sends item type end, otherwise up.
        LogEventBuilder.create(provider)
                .asClick()
                .withValue("view_all")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(isEnd ? "end" : "up")
                )
                .send("1207");
    }

    /**
     * 主创位置的展示或点击日志，展示日志只记录一次
     */
    public static void logActorLoc(PageInfoProvider provider, String dramaId,
                                   StaffItem staff, boolean isShow) {
        if (provider == null) {
            return;
        }

        // The StaffItem's enabled flag records that its show event was sent. A later show for the
        // same item returns here, while clicks are never skipped.
        if (isShow && staff.isEnabled()) {
            return;
        }
        LogEventBuilder builder = LogEventBuilder.create(provider)
                .withValue("actor_loc")
                .withExtra(LogParams.create().withDramaId(dramaId)
                        .withItemType(actorType(staff))
                        .withName(staff.getName())
                        .withUid(staff.getId()));
        if (isShow) {
            builder.asDisplay().send("1207");
            // Set after sending, so the first show goes out. For example, three shows for one item
            // produce one event, but a fresh StaffItem with the flag false is logged again.
            staff.setEnabled(true);
        } else {
            builder.asClick().send("1207");
        }
    }

    /**
     * 关注日志
     */
    public static void logFollowState(PageInfoProvider provider, String dramaType,
                                      String dramaId, StaffItem staffItem) {
        // Every link from staffItem to its follow info must be present; otherwise no event is
        // sent.
        if (provider == null || staffItem == null
                || staffItem.getUserInfo() == null
                || staffItem.getUserInfo().getFollowInfo() == null) {
            return;
        }
        // isFans true is treated as a cancel and sent as follow_cancel under 1194. False sends
        // follow under 1193.
        boolean isCancel = staffItem.getUserInfo().getFollowInfo().isFans();
        LogEventBuilder builder = LogEventBuilder.create(provider)
                .asClick()
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withItemType(actorType(staffItem))
                        .withLoc(dramaType)
                        .withName(staffItem.getName())
                        .withUid(staffItem.getId()));
        if (isCancel) {
            builder.withValue("follow_cancel").send("1194");
        } else {
            builder.withValue("follow").send("1193");
        }
    }

    /**
     * 小说引导的展示日志
     */
    public static void logNovelGuideShow(PageInfoProvider provider, String novelId, String dramaId) {
        // There is no provider check here, so create is called even with a null provider. The
        // event is a display under 1207 carrying the novel id as the book id.
        LogEventBuilder.create(provider)
                .withValue("novel_guide")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withBookId(novelId))
                .asDisplay()
                .send("1207");
    }

    /**
     * 小说引导的点击日志
     */
    public static void logNovelGuideClick(PageInfoProvider provider, String novelId, String dramaId) {
        // Same fields as logNovelGuideShow, sent as a click.
        LogEventBuilder.create(provider)
                .withValue("novel_guide")
                .withExtra(LogParams.create()
                        .withDramaId(dramaId)
                        .withBookId(novelId))
                .asClick()
                .send("1207");
    }

}
