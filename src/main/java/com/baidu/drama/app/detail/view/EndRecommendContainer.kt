/*
 * Builds a horizontal row of up to three recommended drama cards from a DetailPageItem's episodes.
 * Each card shows a cover, an episode count text and a title. bindDrama clears and rebuilds the
 * cards, and a card click passes its episode and list index to mEpisodeItemClickProxy.
 * reportEpisodeExposure logs every episode in the list, shown or not, through the provider given
 * to setLogProver. Card width is computed once in init from the screen width.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.DetailResponse
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.log.DetailLogReporter
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.widget.base.MLinearLayout
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class EndRecommendContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : MLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read once at construction. If the view has no LinearLayout params at that point, this is
     * null and the gravity step in init is skipped.
     */
    private val episodeLayoutParams: LinearLayout.LayoutParams? =
        layoutParams as? LinearLayout.LayoutParams
    private var dramaInfo: DetailPageItem? = null
    private var itemWidth: Int = 0

    var mEpisodeItemClickProxy: EpisodeItemClickListener? = null
    private var logProvider: PageInfoProvider? = null

    init {
        orientation = HORIZONTAL
        episodeLayoutParams?.let {
            it.gravity = Gravity.LEFT
        }
        val paddingLeft = DisplayUtils.dip2px(context, 17f)
        val paddingRight = 0
        val paddingTop = 0
        val paddingBottom = 0
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // three items per row: screen width minus side margins and two gaps between items
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val itemMarginW = DisplayUtils.dip2px(context, (17 + 17).toFloat())
        val itemSpaceW = DisplayUtils.dip2px(context, 4f) * 2
        // For example, with a 1080 px screen, dip2px(34) = 102 and dip2px(4) = 12, each card gets
        // (1080 - 102 - 24) / 3 = 318 px.
        itemWidth = (screenWidth - itemMarginW - itemSpaceW) / 3
    }

    fun reportEpisodeExposure() {
        dramaInfo?.episodes?.let {
            // Logs each entry with its list index, including entries past the third that have no
            // card. A null entry passes a null dramaInfo.
            it.forEachIndexed { index, detailResponse ->
                DetailLogReporter.reportRecommendExposure(
                    logProvider, detailResponse?.dramaInfo, index
                )
            }
        }
    }

    fun bindDrama(dramaInfo: DetailPageItem?) {
        this.dramaInfo = dramaInfo
        // Clearing first makes a rebind replace the old cards. A null item or null episodes leaves
        // the row empty.
        this.removeAllViews()
        this.dramaInfo?.episodes?.let {
            // only the first three recommendations are shown
            for ((index, detailResponse) in it.withIndex()) {
                // Null entries, or entries without dramaInfo, still use up one of the three slots,
                // so fewer than three cards can appear.
                if (index > 2) break
                bindEpisodeItem(detailResponse, index)
            }
        }
    }

    private fun bindEpisodeItem(episode: DetailResponse?, index: Int) {
        if (episode == null) return
        val dramaInfo: DramaDetail = episode.dramaInfo ?: return
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_drama_end_recommend, null)
        itemView.apply {
            // The layout must contain these ids, or the !! throws.
            val cover: SimpleDraweeView = findViewById<SimpleDraweeView>(R.id.episode_cover)!!
            val order: TextView = findViewById<TextView>(R.id.episode_order)!!
            val title: TextView = findViewById<TextView>(R.id.drama_title)!!
            val coverImg = dramaInfo.posterVertical
            if (!TextUtils.isEmpty(coverImg)) {
                DraweeImageLoader.with(this@EndRecommendContainer.context).load(coverImg)
                    .resize(itemWidth, DisplayUtils.dip2px(this@EndRecommendContainer.context, 148f))
                    .into(cover)
            }
            if (!TextUtils.isEmpty(dramaInfo.episodeCountStr)) {
                order.visibility = View.VISIBLE
                order.text = dramaInfo.episodeCountStr
            } else {
                order.visibility = View.GONE
            }
            val dramaTitle = dramaInfo.title
            if (!TextUtils.isEmpty(dramaTitle)) {
                title.visibility = View.VISIBLE
                title.text = dramaTitle
            } else {
                title.visibility = View.GONE
            }
            // The listener captures this episode and its position in the full list, not its
            // position among the cards.
            itemView.setOnClickListener {
                mEpisodeItemClickProxy?.onEpisodeClick(episode, index)
            }
        }
        val layoutParams = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // childCount is read before the card is added, so the first two cards get a 4 dp right gap
        // and the third gets none. This matches the two gaps assumed in itemWidth.
        if (childCount < 2) {
            layoutParams.rightMargin = DisplayUtils.dip2px(context, 4f)
        }
        this.addView(itemView, layoutParams)
    }

    fun setLogProver(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    interface EpisodeItemClickListener {
        fun onEpisodeClick(episode: DetailResponse, index: Int)
    }
}
