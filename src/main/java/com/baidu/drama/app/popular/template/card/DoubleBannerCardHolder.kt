/*
 * Binds a promo entity into a half-screen-wide banner card, with a cover, title, subtitle and
 * optional tag. The constructor looks up the views once, sizes the cover, and installs a click
 * handler. That handler reads whatever entity the latest bind stored in item, so it launches that
 * entity's cmd scheme and sends a click log. bind refreshes the views, starts the cover load, and
 * sends one display log per entity, guarded by the entity's own flag.
 */
package com.baidu.drama.app.popular.template.card

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.template.PopularTemplate
import com.baidu.drama.app.popular.entity.template.PromoEntity
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import common.log.LogParams

class DoubleBannerCardHolder(
    val feedAction: FeedAction,
    mRoot: View
) : FeedViewHolder(mRoot) {

    /**
     * Set only by bind; until the first matching bind it is null, so a click launches a null cmd
     * and logs a null tpl_id.
     */
    private var item: PromoEntity? = null
    private var coverView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var tagView: TextView? = null

    init {
        coverView = mRoot.findViewById(R.id.drama_cover_view)
        titleView = mRoot.findViewById(R.id.drama_title)
        subTitleView = mRoot.findViewById(R.id.drama_sub_title)
        tagView = mRoot.findViewById(R.id.operation_tag)

        val rootWidth = DisplayUtils.getScreenWidth(itemView.context)
        // Two covers share the screen width minus 42dp of margins. For example, a 1080px screen at
        // density 3 gives (1080 - 126) / 2 = 477px wide, and integer division gives 477 * 4 / 3 =
        // 636px high.
        val imgWidth = (rootWidth - DisplayUtils.dip2px(itemView.context, 42f)) / 2
        val imgHeight = imgWidth * 4 / 3
        coverView?.layoutParams?.width = imgWidth
        coverView?.layoutParams?.height = imgHeight

        // 添加点击跳转
        itemView.setOnClickListener {
            // adapterPosition is read at click time, so the logged pos reflects the holder's
            // current place in the adapter rather than the bind-time position.
            SchemeLauncher.launchScheme(it.context, item?.cmd)
            // 添加点击ubc
            LogEventBuilder.create(feedAction.logProvider)
                .asClick()
                .withValue("double_banner")
                .withExtra(
                    LogParams().withPos(adapterPosition.toString())
                        .putField(
                            "tpl_id", item?.url
                        )
                )
                .send("1207")
        }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        // A non-PromoEntity item leaves every view and the stored item exactly as the previous
        // bind left them.
        val item = feedItem as? PromoEntity
        item?.let {
            this.item = it
            if (position == 0) {
                // Slot counting runs only for the first row; the cast to PopularTemplate is
                // applied to the raw feedItem, not the safe-cast item.
                PopularUbcLogger.updateSlotCount(feedItem as PopularTemplate)
            }

            DraweeImageLoader.with(itemView.context)
                .load(it.poster)
                .resizeDip(166, 221)
                .setControllerListener(object : ImageCallback<ImageInfo> {
                    override fun onFailure(throwable: Throwable?) {
                    }

                    override fun onImageSet(imageInfo: ImageInfo?, animatable: Animatable?) {
                        // The hot-slot timer is ended when the cover image is actually set; a
                        // failed load leaves it running.
                        PopularUbcLogger.endHotSlot(feedAction.logProvider?.subpage)
                    }
                })
                .into(coverView)
            titleView?.text = it.title
            subTitleView?.text = it.subTitle
            if (it.tagText.isEmpty()) {
                // INVISIBLE rather than GONE keeps the tag's space, so the title and subtitle do
                // not shift between cards with and without a tag.
                tagView?.visibility = View.INVISIBLE
            } else {
                tagView?.visibility = View.VISIBLE
                tagView?.text = it.tagText
            }
            // The flag lives on the entity, not the holder, so rebinding the same entity after
            // recycling or scrolling sends no second display log.
            if (!it.flag) {
                // 打印展现ubc
                it.flag = true
                LogEventBuilder.create(feedAction.logProvider)
                    .asDisplay()
                    .withValue("double_banner")
                    .withExtra(
                        LogParams().withPos(adapterPosition.toString())
                            .putField(
                                "tpl_id", it.url
                            )
                    )
                    .send("1207")
            }
        }
    }
}
