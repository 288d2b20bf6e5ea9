/*
 * Card for a video dynamic: after the base bind it loads the poster into the cover at coverWidth
 * by coverHeight dips and shows the play duration. On click it builds a VideoDetailLinkageEntity
 * from the stored FeedDynamicEntity, registers it inside a VideoDetailLinkageFeed with
 * RefreshManager, and launches the entity's scheme with a bundle that carries the linkage key and
 * the source page. Subclasses may override the two cover sizes.
 */
package com.baidu.drama.app.dynamics.card

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.entity.FeedDynamicEntity
import com.baidu.drama.app.dynamics.linkage.VideoDetailLinkageEntity
import com.baidu.drama.app.dynamics.linkage.VideoDetailLinkageFeed
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.refresh.RefreshManager
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DateUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

open class DynamicVideoViewHolder(
    mFeedAction: FeedAction,
    mRoot: View
) : DynamicBaseViewHolder(mFeedAction, mRoot) {
    private var coverView: SimpleDraweeView? = mRoot.findViewById(R.id.drama_cover)
    private var durationView: TextView? = mRoot.findViewById(R.id.duration)
    /**
     * Kept apart from entityValue and set only when the bound item is a FeedDynamicEntity;
     * onItemClick reads this field, so clicks do nothing until such a bind.
     */
    private var videoEntity: FeedDynamicEntity? = null

    val coverViewValue: SimpleDraweeView?
        get() = coverView

    /**
     * These values are dips passed to resizeDip; by default the cover is 226 wide and 331 tall.
     */
    open val coverHeight: Int
        get() = 331

    open val coverWidth: Int
        get() = 226

    init {
        // When folded, the content shows at most three lines.
        contentViewValue?.setMaxLineInShrink(3)
    }

    override fun bind(item: FeedItem?, position: Int) {
        super.bind(item, position)
        val feedDynamicEntity = item as? FeedDynamicEntity
        feedDynamicEntity?.let {
            videoEntity = it
            // The image load is skipped when there is no play info or no poster.
            it.playInfo?.poster?.let { posterUrl ->
                DraweeImageLoader.with(mRoot.context)
                    .load(posterUrl)
                    .resizeDip(coverWidth, coverHeight)
                    .setPlaceholderRes(R.color.dialog_common_bg_normal)
                    .into(coverView)
            }
            // A null duration becomes 0; for example, 90 seconds turns into 90000 ms for
            // formatDuration.
            it.playInfo?.let { playInfo ->
                val duration = playInfo.duration?.toLong() ?: 0L
                // seconds to millis
                durationView?.text = DateUtils.formatDuration(duration * 1000)
            }
        }
    }

    override fun onItemClick(
        pageInfo: PageInfoProvider?,
        entity: DynamicEntity?, position: Int, isComment: Boolean
    ) {
        val feedDynamic = videoEntity
        feedDynamic?.let {
            // Null strings in the mapping become empty strings, while the object fields are
            // assigned directly and may stay null.
            val linkageEntity = VideoDetailLinkageEntity()
            linkageEntity.vid = feedDynamic.playInfo?.vid ?: ""
            linkageEntity.content = feedDynamic.content ?: ""
            linkageEntity.linkUrl = feedDynamic.dynamicType ?: ""
            linkageEntity.subtype = feedDynamic.subType
            linkageEntity.authorInfo = feedDynamic.userInfo
            linkageEntity.videoInfo = feedDynamic.playInfo
            linkageEntity.extraInfo = feedDynamic.interactInfo
            linkageEntity.statInfo = feedDynamic.likeInfo
            linkageEntity.title = feedDynamic.threadId ?: ""
            val linkageFeed = VideoDetailLinkageFeed(linkageEntity)

            // It is registered before the launch so that the key sent in key_data_linkage can be
            // resolved.
            RefreshManager.getInstance().register(linkageFeed)

            val bundle = Bundle()
            if (isComment) {
                bundle.putString("thread_id", feedDynamic.threadId)
                // The elvis binds tighter than ==: with no interactInfo or zero comments this is
                // true, and with 3 comments it is false.
                bundle.putBoolean(
                    "key_auto_invoke_comment_input",
                    feedDynamic.interactInfo?.commentCount ?: 0 == 0
                )
            }

            bundle.putString("prepage", feedAction.logProvider.page)
            bundle.putString("presubpage", feedAction.logProvider?.subpage)
            bundle.putString(
                "key_data_linkage",
                linkageFeed.key
            )
            // The scheme is taken from videoEntity, and the let returns cmd unchanged.
            SchemeLauncher.launchSchemeWithExtras(
                mRoot.context, videoEntity?.cmd?.let { it },
                bundle
            )

        }
    }
}
