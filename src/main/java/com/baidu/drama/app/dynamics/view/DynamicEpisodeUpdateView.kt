/*
 * Shows a drama's episode update card: a cover, a tagged title, an episode line and category tags,
 * with fixed padding and a background set at construction. bindEpisode fills these only when both
 * the episode and the drama detail are non-null; otherwise the views keep whatever they already
 * showed.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.drama.Application
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class DynamicEpisodeUpdateView : ConstraintLayout {

    companion object {
        /**
         * Converted to pixels once, when the class is first used.
         */
        private val horizontalPadding = DisplayUtils.dip2px(Application.getInstance(), 17F)

        private val verticalPadding = DisplayUtils.dip2px(Application.getInstance(), 12F)
    }

    private var coverImage: SimpleDraweeView? = null
    private var titleLabel: DramaTagTextView? = null
    private var detailInfo: TextView? = null
    private var detailTags: TextView? = null

    /**
     * Delegates with style 0, so both constructors run initialize and set the padding and
     * background.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initialize()
        this.setPadding(horizontalPadding,
                verticalPadding, horizontalPadding,
                verticalPadding)
        this.background = resources.getDrawable(R.color.white_06)
    }

    private fun initialize() {
        LayoutInflater.from(context).inflate(R.layout.dynamic_epiosde_update_view, this)
        coverImage = findViewById(R.id.cover)
        titleLabel = findViewById(R.id.drama_label_title)
        detailInfo = findViewById(R.id.drama_detail_info)
        detailTags = findViewById(R.id.drama_detail_tags)
    }

    fun bindEpisode(episode: DramaEpisode?, dramaDetail: DramaDetail?) {
        episode?.let {
            dramaDetail?.let {
                // Periphery videos use a fixed prefix, other videos their episode order string;
                // either is followed by two spaces and the title.
                val episodeDesc = if (episode.videoType === VideoType.PERIPHERY)
                    "花絮  " + episode.title
                else
                    episode.episodeOrderStr + "  " + episode.title
                detailInfo?.text = episodeDesc

                // A serializing status of 1 with a single episode replaces that line with the
                // order string alone, without the title.
                if (dramaDetail.serializingStatus == 1 && dramaDetail.episodeCount == 1) {
                    detailInfo?.text = episode.episodeOrderStr
                }

                titleLabel?.bindTags(dramaDetail.feedLabels, dramaDetail.title)
                // The vertical poster is requested at 78 by 104 dp.
                DraweeImageLoader.with(context)
                        .load(dramaDetail.posterVertical)
                        .resizeDip(78, 104)
                        .into(coverImage)
                // Each category becomes "#name  ", so [A, B] gives "#A  #B  " with trailing
                // spaces; null categories give empty text.
                val sb = StringBuilder()
                dramaDetail.categories?.let {
                    for (category in it) {
                        sb.append("#" + category + "  ")
                    }
                }
                detailTags?.text = (SpannableString(sb))
            }
        }
    }
}
