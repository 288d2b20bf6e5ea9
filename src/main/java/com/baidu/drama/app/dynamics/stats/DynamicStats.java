/*
 * Static helpers that report dynamic-feed interactions through LogEventBuilder, each filling
 * LogParams with an item id, subpage or vid and sending it under a fixed event code. Null handling
 * differs per method: logClick and logShare send nothing without an owner, logClick and
 * logPictureView send nothing without an entity, and the comment, upvote and play-percentage
 * helpers always send, falling back to a null subpage when the owner is null.
 */
package com.baidu.drama.app.dynamics.stats;

import androidx.annotation.Nullable;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dynamics.entity.DynamicEntity;

import common.log.LogParams;

public final class DynamicStats {

    /**
     * 动态主体点击统计，统一处理
     *
     * @param owner 父页面统计信息提供者
     * @param pos 动态位置
     * @param entity 动态实体
     */
    public static final void logClick(@Nullable PageInfoProvider owner, @Nullable Integer pos,
            @Nullable DynamicEntity entity) {
        // With no owner nothing is sent at all, even when an entity is given.
        if (owner == null) {
            return;
        }

        // A null entity also sends nothing; pos may be null, and String.valueOf then yields the
        // text "null" as the position.
        if (entity != null) {
            LogEventBuilder.create(owner).asRead().withExtra(LogParams.create()
                    .withActionId("clk")
                    .withPos(String.valueOf(pos))
                    .withItemId(entity.getDynamicId())
                    .withItemType(entity.getReportType())
                    .putField("ext", ""))
                    .send("1500");
        }
    }

    /**
     * Only the entity is required; owner may be null, and the subpage is then sent as null.
     */
    public static final void logPictureView(@Nullable PageInfoProvider owner, @Nullable DynamicEntity entity) {
        if (entity != null) {
            // Item id comes from getDynamicId, not getEntityId.
            LogEventBuilder.create(owner).asClick().withExtra(LogParams.create().withItemId(entity.getDynamicId())
                    .withSubpage(owner != null ? owner.getSubpage() : null))
                    .withValue("picture")
                    .send("1207");
        }
    }

    /**
     * Requires an owner but not an id, so a null dynamicId is still sent.
     */
    public static final void logShare(@Nullable PageInfoProvider owner, String dynamicId) {
        if (owner != null) {
            LogEventBuilder.create(owner).asClick().withExtra(LogParams.create()
                    .withSubpage(owner.getSubpage())
                    .withItemId(dynamicId))
                    .withValue("share")
                    .send("1195");
        }
    }

    public static final void logComment(@Nullable PageInfoProvider owner, String entityId) {
        // Sent on every call; a null owner only drops the subpage.
        LogEventBuilder.create(owner).asClick().withValue("comment")
                .withExtra(LogParams.create()
                        .withItemId(entityId)
                        .withSubpage(owner != null ? owner.getSubpage() : null))
                .send("1196");
    }

    /**
     * isUpvoted selects the cancel event: true sends "upvote_cancel" under "1200", false sends
     * "upvote" under "1199".
     */
    public static final void logUpvote(@Nullable PageInfoProvider owner, String entityId, boolean isUpvoted) {
        String value;
        String eventCode;
        if (isUpvoted) {
            eventCode = "1200";
            value = "upvote_cancel";
        } else {
            value = "upvote";
            eventCode = "1199";
        }

        LogEventBuilder.create(owner).asClick().withValue(value)
                .withExtra(LogParams.create()
                        .withItemId(entityId)
                        .withSubpage(owner != null ? owner.getSubpage() : null))
                .send(eventCode);
    }

    /**
     * Carries only the vid, with no item id or subpage, and is sent even when owner is null.
     */
    public static final void logPlayPercentage(@Nullable PageInfoProvider owner, String vid) {
        LogEventBuilder.create(owner).asClick()
                .withValue("play_percentage")
                .withExtra(LogParams.create().withVid(vid))
                .send("1544");
    }
}
