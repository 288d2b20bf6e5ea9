/*
 * Binds a highlight entry into a card with a title strip above a one-third-width cover, plus text,
 * category, episode, tag and subscribe views. The constructor finds the views, sizes the cover and
 * its bottom background, and routes root and title-strip clicks to onClick. bind uses only the
 * first drama in the entity's list, storing it and the position that the click path later uses to
 * pick an episode. Each text field is hidden when it has no content, and a display report is
 * queued on every bind.
 */
package com.baidu.drama.app.popular.template.card

import android.content.Context
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.template.HighlightDramaEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.WatchHistoryTextView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils as InfraDisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import common.utils.DisplayUtils

/**
 * Title card holder
 *
 */
class TitleCardHolder(
    val feedAction: FeedAction,
    mRoot: View
) : FeedViewHolder(mRoot), View.OnClickListener {
    private var titleSpace: TplTitleSpaceView? = null
    private var coverView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var categoryView: TplCategoryTextView? = null
    private var contentView: TextView? = null
    private var watchNumView: TextView? = null
    private var episodeView: WatchHistoryTextView? = null
    private var tagView: DramaTagTextView? = null
    private var subscribeView: SubscribleDramaView? = null
    private var bottomBgView: View? = null
    /**
     * The first drama of the last bound highlight entity; openItemDetail reads it, so clicks act
     * on whatever was bound most recently.
     */
    private var item: PopularDramaItem? = null
    /**
     * Bind-time position, passed to the click handler instead of adapterPosition.
     */
    private var position: Int = 0


    init {
        titleSpace = itemView.findViewById(R.id.tpl_title)
        coverView = itemView.findViewById(R.id.tpl_img)
        titleView = itemView.findViewById(R.id.drama_title)
        categoryView = itemView.findViewById(R.id.drama_type)
        contentView = itemView.findViewById(R.id.drama_content)
        watchNumView = itemView.findViewById(R.id.watch_num)
        episodeView = itemView.findViewById(R.id.episode_info)
        tagView = itemView.findViewById(R.id.drama_label)
        subscribeView = itemView.findViewById(R.id.drama_trace)
        bottomBgView = itemView.findViewById(R.id.tpl_bottom_bg)

        val rootWidth = DisplayUtils.getScreenWidth(itemView.context)
        // Three covers share the screen width minus 50dp. For example, a 1080px screen at density
        // 3 gives (1080 - 150) / 3 = 310px wide, and integer division gives 310 * 4 / 3 = 413px
        // high.
        val imgWidth = (rootWidth - DisplayUtils.dip2px(itemView.context, 50f)) / 3

        val width = imgWidth
        val height = imgWidth * 4 / 3
        val params = coverView?.layoutParams
        if (params != null) {
            params.width = width
            params.height = height
            coverView?.layoutParams = params
        }
        // The bottom background only gets its width matched to the cover; its height stays as
        // declared in the layout.
        val bottomParams = bottomBgView?.layoutParams
        if (bottomParams != null) {
            bottomParams.width = imgWidth
            bottomBgView?.layoutParams = bottomParams
        }

        // The subscribe view is told not to register for the event bus.
        subscribeView?.setIsRegisterEventBus(false)
        // Registering the title strip with this listener lets onClick swallow its taps, so tapping
        // the title does not open the drama as a root tap would.
        titleSpace?.setOnClickListener(this)
        mRoot.setOnClickListener(this)
    }


    override fun bind(feedItem: FeedItem?, position: Int) {
        // Position is stored before the type check, so even a non-highlight item updates it while
        // leaving the previous drama in place.
        this.position = position
        val item = feedItem as? HighlightDramaEntity ?: return
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(feedItem)
        }


        // Only index 0 is displayed; any further dramas in the list are not shown by this card.
        this.item = item.dramaList[0] as PopularDramaItem
        titleSpace?.bindTitle(item.title, position)
        tagView?.setDramaTagStart(this.item?.dramaInfo?.feedLabels)
        if (subscribeView != null) {
            // A fromMajor value of 1 selects the major-style button with a white text color and a
            // logged "recommend" source. Every other value, including null, uses the default
            // gradient styling with the plain log provider.
            if (this.item?.dramaInfo?.fromMajor == 1) {
                subscribeView?.setLogInfo(feedAction.logProvider, "recommend")
                subscribeView?.setWithoutBg(R.drawable.bg_tpl_major_button_without_zhui)
                subscribeView?.setWithoutTextColor(com.baidu.mv.drama.R.color.white)
                subscribeView?.setLeftDrawableRes(R.drawable.icon_tpl_without_aubscrible)
                subscribeView?.setDramaSubscribeInfo(this.item?.dramaInfo?.subscribeInfo)
            } else {
                subscribeView?.setLogProvider(feedAction.logProvider)
                subscribeView?.setWithoutBg(R.drawable.bg_button_without_zhui)
                subscribeView?.setLeftDrawableRes(R.drawable.btn_followed)
                subscribeView?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
                subscribeView?.setDramaSubscribeInfo(this.item?.dramaInfo?.subscribeInfo)
            }
        }
        setTextOrHide(titleView, this.item?.dramaInfo?.title)
        setTextOrHide(contentView, this.item?.dramaInfo?.describe)
        val playCount = this.item?.dramaInfo?.interactInfo?.playCountStr
        // A null play count yields null text, which setTextOrHide turns into a hidden view.
        // Otherwise the count is formatted into the watch_num string resource.
        val watchText = if (playCount == null) null else String.format(
            watchNumView?.context?.getString(R.string.watch_num) ?: "",
            playCount
        )
        setTextOrHide(watchNumView, watchText)
        categoryView?.setCategoryData(this.item?.dramaInfo?.categories)
        setWatchHistory(this.item?.dramaInfo?.episodeCountStr, false)
        // With no poster, no load is started and the cover is cleared.
        if (null != this.item?.dramaInfo?.posterVertical) {
            DraweeImageLoader.with(itemView.context)
                .load(this.item?.dramaInfo?.posterVertical)
                .resize(
                    InfraDisplayUtils.getScreenWidth(itemView.context), InfraDisplayUtils.dip2px(itemView.context, 133f))
                .setControllerListener(object : ImageCallback<ImageInfo> {
                    override fun onFailure(throwable: Throwable?) {
                    }

                    override fun onImageSet(imageInfo: ImageInfo?, animatable: Animatable?) {
                        // As in the banner card, the hot-slot timer ends only on a successful
                        // image set.
                        PopularUbcLogger.endHotSlot(feedAction.logProvider.subpage)
                    }
                })
                .into(coverView)
        } else {
            // Clearing the controller keeps a recycled holder from showing the previous drama's
            // poster.
            coverView?.setController(null)
        }

        val params =
            mutableMapOf<String, Any>("column" to "0")
        DisplayReporter
            .getReportByPage(feedAction.logProvider.page, feedAction.logProvider.subpage, true)
            .addDramaReport(
                this.item?.dramaInfo, position, params, GrLocalType.FEED_LOC
            )
    }


    private fun setTextOrHide(textView: TextView?, text: String?) {
        // TextUtils.isEmpty treats null and "" alike, so both collapse the view with GONE and free
        // its space.
        if (TextUtils.isEmpty(text)) {
            textView?.visibility = View.GONE
        } else {
            textView?.visibility = View.VISIBLE
            textView?.text = text
        }
    }


    private fun setWatchHistory(text: String?, isFrom: Boolean) {
        // Always called with isFrom = false from bind.
        episodeView?.setWatchInfo(text, isFrom)
    }

    override fun onClick(v: View) {
        if (v == titleSpace) {
            return
        }
        openItemDetail(v.context, item)
    }


    private fun openItemDetail(context: Context, item: PopularDramaItem?) {
        // Same rule as the single-image card: a playable watch-history episode wins, otherwise the
        // first playable episode, otherwise the result is null and nothing opens.
        val episode = item?.run {
            val watchEpisode = if (hasPlayableWatchInfo()) watchInfo else null
            if (watchEpisode == null && hasPlayableEpisodes()) {
                episodes[0]
            } else watchEpisode
        }
        episode?.let {
            FeedClickHandler.openFeedItem(context, position, it, item, feedAction)
        }
    }

}
