/*
 * Fills a search result card from a SearchVideoEntity and opens that drama when the card is
 * tapped. bind stores the entity, its position and whether a highlighted title was shown. It then
 * fills the title, description, play count, categories, episode count, poster and subscribe
 * button, and queues a display report. onClick reads that stored state, so it acts on the item
 * bound most recently. openDetail picks which episode to open, builds the launch bundle, opens the
 * scheme and reports the drama click. When the title was highlighted, onClick also submits the
 * title as a new search query.
 */
package com.baidu.drama.app.search.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.StatusTexts
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.feed.framework.FeedViewHolder
import com.baidu.drama.app.popular.feedcache.GrLocalType
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.template.WatchHistoryTextView
import com.baidu.drama.app.popular.ubc.DisplayReporter
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.app.popular.view.TplTitleSpaceView
import com.baidu.drama.app.search.report.SearchReport
import com.baidu.drama.app.search.result.SearchVideoEntity
import com.baidu.drama.app.search.result2.SearchState
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

@Instrumented
class SearchViewHolder(val feedAction: FeedAction, mRoot: View) : FeedViewHolder(mRoot), View.OnClickListener {
    /**
     * Null until the first SearchVideoEntity is bound; the subscribe report callback and onClick
     * both read it.
     */
    private var searchLinkage: SearchVideoEntity? = null
    private val titleSpace: TplTitleSpaceView? = itemView.findViewById(R.id.tpl_title)
    /**
     * The non-null assertion means the layout must contain tpl_img, or construction throws.
     */
    private val imageView: SimpleDraweeView = itemView.findViewById(R.id.tpl_img)!!
    private val titleView: TextView? = itemView.findViewById(R.id.drama_title)
    private val typeView: TplCategoryTextView? = itemView.findViewById(R.id.drama_type)
    private val contentView: TextView? = itemView.findViewById(R.id.drama_content)
    private val watchNumView: TextView? = itemView.findViewById(R.id.watch_num)
    private val episodeInfoView: WatchHistoryTextView? = itemView.findViewById(R.id.episode_info)
    private val labelView: DramaTagTextView? = itemView.findViewById(R.id.drama_label)
    private val subscribeView: SubscribleDramaView? = itemView.findViewById(R.id.drama_trace)
    /**
     * True only when the bound item carried a highlight string; it makes a card tap also resubmit
     * the drama title as a query.
     */
    private var hasTitleClick = false
    private var position: Int = 0
    private val location = "search_result"

    init {
        subscribeView?.setIsRegisterEventBus(false)
        titleSpace?.setOnClickListener(this)
        // The title space and the root share this listener, and onClick tells them apart by view
        // identity.
        mRoot.setOnClickListener(this)
    }

    override fun bind(item: FeedItem?, pos: Int) {
        // The position is stored before the type check, so a non-matching item updates it but
        // leaves the previous entity and views in place.
        position = pos
        if (item !is SearchVideoEntity) {
            return
        }
        searchLinkage = item
        titleSpace?.visibility = View.GONE
        labelView?.setDramaTagStart(searchLinkage?.dramaInfo?.feedLabels)
        subscribeView?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
        subscribeView?.setDramaSubscribeInfo(searchLinkage?.dramaInfo?.subscribeInfo)
        subscribeView?.setLogProvider(feedAction.logProvider)
        subscribeView?.setISubscribleDramaUbcProxy(object : SubscribleDramaView.ISubscribleDramaUbcProxy {
            override fun logClick(logProvider: PageInfoProvider?, dramaId: String?, appState: String?) {
                // No follow report is sent when the subscribe state is missing.
                val subscribe = searchLinkage?.dramaInfo?.subscribeInfo?.subscribe ?: return
                SearchReport.reportFollow(feedAction.logProvider, subscribe, searchLinkage?.dramaInfo?.dramaId,
                        location, null, searchLinkage?.dramaInfo?.title)
            }
        })
        // The highlight is rendered as HTML markup; this branch sets text without touching the
        // title view's visibility.
        if (item.highlight.isNotEmpty()) {
            titleView?.text = Html.fromHtml(item.highlight)
            hasTitleClick = true
        } else {
            hasTitleClick = false
            setTextOrHide(titleView, searchLinkage?.dramaInfo?.title)
        }
        setTextOrHide(contentView, searchLinkage?.dramaInfo?.describe)
        // With no context the format is empty, and String.format of an empty format gives an empty
        // string, which setTextOrHide hides.
        val format = watchNumView?.context?.getString(R.string.watch_num) ?: ""
        val playCount = searchLinkage?.dramaInfo?.interactInfo?.playCountStr
        // A null play count hides the view; otherwise the count fills the watch_num string
        // resource.
        val watchInfo = if (playCount == null) null else String.format(format, playCount)
        setTextOrHide(watchNumView, watchInfo)


        typeView?.setCategoryData(searchLinkage?.dramaInfo?.categories)
        // The episode count is always shown as not finished.
        setEpisodeInfo(searchLinkage?.dramaInfo?.episodeCountStr, false)

        val url = searchLinkage?.dramaInfo?.posterVertical
        // With no poster URL no load is started and the image is cleared.
        if (url != null) {
            DraweeImageLoader.with(itemView.context)
                    .load(url)
                    .resize(DisplayUtils.getScreenWidth(itemView.context), DisplayUtils.dip2px(itemView.context, 133f))
                    .setControllerListener(object : ImageCallback<ImageInfo> {
                        override fun onImageSet(image: ImageInfo?, anim: Animatable?) {
                            // A shown poster ends the hot-slot timing for the current subpage;
                            // load failures are ignored.
                            PopularUbcLogger.endHotSlot(feedAction.logProvider.subpage)
                        }

                        override fun onFailure(e: Throwable?) {

                        }
                    })
                    .into(imageView)
        } else {
            imageView.setController(null)
        }

        val extra = mutableMapOf<String, Any>()
        extra["loc"] = location
        // Adds this drama to the page and subpage display batch at the bound position, tagged with
        // the search_result location.
        val reportBatch = DisplayReporter.getReportByPage(
                feedAction.logProvider.page, feedAction.logProvider.subpage, true)
        reportBatch.addDramaReport(searchLinkage?.dramaInfo, pos, extra, GrLocalType.FEED_LOC)
    }

    override fun onClick(view: View) {
        // Taps on the title space are ignored.
        if (view ==  titleSpace)  {
            return
        }
        openDetail(view.context, searchLinkage)
        if (hasTitleClick) {
            SearchState.instance.submitQuery(searchLinkage?.dramaInfo?.title)
            SearchReport.reportQuery(feedAction.logProvider, searchLinkage?.dramaInfo?.title, location)
        }
    }

    private fun setTextOrHide(view: TextView?, text: String?) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the view.
        if (TextUtils.isEmpty(text)) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = View.VISIBLE
            view?.text = text
        }
    }

    private fun setEpisodeInfo(info: String?, isFinish: Boolean) {
        episodeInfoView?.setWatchInfo(info, isFinish)
    }

    private fun openDetail(context: Context, linkage: SearchVideoEntity?) {
        // The order of choice is a playable watchInfo, then the first episode if there are
        // playable episodes, and otherwise nothing is opened and no click is reported.
        var info = if (linkage == null || !linkage.hasPlayableWatchInfo()) null else linkage.watchInfo
        if (info == null && linkage != null && linkage.hasPlayableEpisodes()) {
            info = linkage.episodes[0]
        }

        info ?: return

        // a finished video episode opens the next one to watch
        val playInfo = if (info.playProgressInfo?.isFinish == true
                && info.playProgressInfo?.nextWatchInfo != null
                && info.type == 1) {
            info.playProgressInfo?.nextWatchInfo
        } else {
            info
        }

        val bundle = Bundle()
        bundle.putString("key_data_linkage", feedAction.feedKey)
        bundle.putBoolean("key_log_drama_click", false)
        bundle.putBoolean("key_log_episode_click", true)
        bundle.putBoolean("key_log_video_click", true)
        bundle.putString("prepage", feedAction.logProvider.page)
        bundle.putString("presubpage", feedAction.logProvider.subpage)

        //获取播放进度
        if (playInfo != null && playInfo.playProgressInfo?.hasPlayed() == true && playInfo.playProgressInfo?.isFinish == false) {
            if (playInfo.type == 1) {
                bundle.putDouble("play_at", playInfo.playProgressInfo?.playAt ?: 0.0)
            }
        }

        val statusTexts = StatusTexts()
        statusTexts.playText = location
        statusTexts.nextText = location
        statusTexts.pauseText = location
        statusTexts.replayText = location
        // Status texts are attached to info, which is a different object from playInfo when the
        // next episode was chosen.
        info.statusTexts = statusTexts
        // If playInfo is null, the scheme falls back to info.
        FeedClickHandler.openScheme(context, playInfo ?: info, bundle)

        if (linkage?.dramaInfo != null) {
            // The drama click is reported after the scheme opens and uses the position stored by
            // bind.
            SearchReport.reportDramaClick(feedAction.logProvider, position, linkage.dramaInfo, location, null)
        }

    }
}
