/*
 * Binds a single-drama feed card: a full-width 16:9 poster, a play-count line, an episode line, a
 * tag row and a bottom bar, and opens the drama when the poster or bar is tapped. The constructor
 * looks up the views once and sizes the poster. bind then stores the entity's first drama and the
 * adapter position, and onClick reads both through openItem to choose which episode to open. Each
 * bind also adds a display report for the drama, and a card at position 0 first updates the
 * logger's slot count.
 */
package com.baidu.drama.app.popular.template.card

import android.content.Context
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.entity.PopularDramaItem
import com.baidu.drama.app.popular.entity.template.SingleDramaEntity
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.template.TplHorizontalBottomView
import com.baidu.drama.app.popular.template.WatchHistoryTextView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

@Instrumented
class PopularCardHolder(
    val mFeedAction: FeedAction,
    mRoot: View
) : FeedViewHolder(mRoot), View.OnClickListener {
    private var bottomBar: TplHorizontalBottomView? = null
    private var image: SimpleDraweeView? = null

    private var episodeInfo: WatchHistoryTextView? = null
    private var dramaTag: DramaTagTextView? = null
    private var watchNum: TextView? = null
    private var titleSpace: TplTitleSpaceView? = null // top 标题栏
    private var topSpanView: View? = null // top 空隙

    /**
     * Computed once in init and reused by bind, so the poster is decoded at exactly the size the
     * view was given.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Written only by bind and read by onClick, so a tap opens the drama bound last; it is set to
     * null when the drama list is empty, which makes taps do nothing.
     */
    private var item: PopularDramaItem? = null
    /**
     * Assigned before the type check, so it is updated even when the rest of bind is skipped.
     */
    private var position: Int = 0

    init {
        titleSpace = itemView.findViewById(R.id.tpl_title)
        topSpanView = itemView.findViewById(R.id.top_span_height)
        bottomBar = itemView.findViewById(R.id.bottom_bar)
        image = itemView.findViewById(R.id.tpl_img)
        episodeInfo = itemView.findViewById(R.id.episode_info)
        dramaTag = itemView.findViewById(R.id.drama_label)
        watchNum = itemView.findViewById(R.id.watch_num)

        bottomBar?.setOnClickListener(this)
        image?.setOnClickListener(this)
        bottomBar?.setLogProvider(mFeedAction.getLogProvider())

        // 16:9 image spanning the screen width minus 30dp
        val screenWidth = DisplayUtils.getScreenWidth(itemView.context)
        imageWidth = screenWidth - DisplayUtils.dip2px(itemView.context, 30f)
        // 0.5625 gives a 16:9 height; for example, a 1080px screen at density 3 loses 90px, so the
        // width is 990 and the height is 556 after truncation.
        imageHeight = (imageWidth * 0.5625).toInt()
        val layoutParam = image?.layoutParams
        // When the view has no layout params yet, nothing is overridden and the view keeps the
        // size it already has.
        if (layoutParam != null) {
            layoutParam.width = imageWidth
            layoutParam.height = imageHeight
            image?.layoutParams = layoutParam
        }
    }

    override fun bind(feedItem: FeedItem?, position: Int) {
        this.position = position
        if (feedItem !is SingleDramaEntity) {
            return
        }
        if (position == 0) {
            PopularUbcLogger.updateSlotCount(feedItem)
        }
        // Only the first drama is shown; getOrNull yields null for an empty list, so bind returns
        // before any view is touched.
        item = feedItem.dramaList.getOrNull(0)
        if (item == null) {
            return
        }
        titleSpace?.bindTitle(feedItem.getTitle(), position)

        // The top gap is hidden when a title row is shown or the card is first, so it only
        // separates untitled cards.
        if (titleSpace?.visibility == View.VISIBLE || position == 0) {
            topSpanView?.visibility = View.GONE
        } else {
            topSpanView?.visibility = View.VISIBLE
        }
        var viewCount = ""
        // The string resource is a format pattern filled with the play count; if either the
        // pattern or the count is missing, viewCount stays empty and the line is hidden.
        val res = watchNum?.context?.getString(R.string.watch_num)
        if (res != null && item?.dramaInfo?.interactInfo?.playCountStr != null) {
            viewCount = String.format(res, item?.dramaInfo?.interactInfo?.playCountStr)
        }
        setTextOrHide(watchNum, viewCount)
        // The !! cannot throw here, because bind returned earlier when item was null.
        bottomBar?.bindModel(item!!)
        dramaTag?.setDramaTagStart(item?.dramaInfo?.feedLabels)

        // With playable watch history the line shows the watched episode with progress styling;
        // otherwise it shows the total episode count without it.
        if (item?.hasPlayableWatchInfo() == true) {
            updateEpisodeInfo(item?.watchInfo?.episodeOrderStr, true)
        } else {
            updateEpisodeInfo(item?.dramaInfo?.episodeCountStr, false)
        }

        // With no horizontal poster nothing is loaded and the image is cleared.
        if (!TextUtils.isEmpty(item?.dramaInfo?.posterHorizontal)) {
            DraweeImageLoader.with(itemView.context)
                .load(item?.dramaInfo?.posterHorizontal)
                .resize(imageWidth, imageHeight)
                .setControllerListener(object : ImageCallback<ImageInfo> {
                    override fun onImageSet(imageInfo: ImageInfo?, animatable: Animatable?) {
                        // Hot-slot timing for this subpage ends only on a successful load;
                        // failures are ignored, so a failed load never ends it.
                        PopularUbcLogger.endHotSlot(mFeedAction.getLogProvider().subpage)
                    }

                    override fun onFailure(throwable: Throwable?) {

                    }
                })
                .into(image)
        } else {
            // Clearing the controller stops a reused holder from still showing the previous
            // drama's poster.
            image?.setController(null)
        }
        // The column is always "0" because this card shows one drama per row.
        val otherParams = LinkedHashMap<String, Any>()
        otherParams.put("column", "0")
        DisplayReporter.getReportByPage(mFeedAction.getLogProvider().page,
            mFeedAction.getLogProvider().subpage, true).addDramaReport(item?.dramaInfo, position, otherParams, GrLocalType.FEED_LOC)
    }

    override fun onClick(view: View) {
        if (view === bottomBar || view == image) {
            openItem(view.context, item)
        }
    }

    private fun updateEpisodeInfo(episodeInfoStr: String?, hasProgress: Boolean) {
        episodeInfo?.setWatchInfo(episodeInfoStr, hasProgress)
    }

    /**
     * Null and empty content both hide the view; otherwise the view is made visible before its
     * text is set, which undoes an earlier hide when the holder is reused.
     */
    private fun setTextOrHide(textView: TextView?, content: String?) {
        if (TextUtils.isEmpty(content)) {
            if (textView != null) {
                textView.visibility = View.GONE
            }
        } else {
            if (textView != null) {
                textView.visibility = View.VISIBLE
            }
            if (textView != null) {
                textView.text = content
            }
        }
    }

    /**
     * The episode from watch history is preferred, so the user resumes where they left off.
     * Otherwise the first episode is used, and if neither is playable the tap does nothing.
     */
    private fun openItem(context: Context, drama: PopularDramaItem?) {
        var episode: DramaEpisode? = null
        if (drama != null && drama.hasPlayableWatchInfo()) {
            episode = drama.watchInfo
        }
        if (episode == null && drama != null && drama.hasPlayableEpisodes()) {
            episode = drama.episodes.get(0)
        }
        if (episode != null) {
            FeedClickHandler.openFeedItem(context, position, episode, drama, mFeedAction)
        }
    }

    companion object

}
