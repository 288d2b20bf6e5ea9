/*
 * Card for a single drama that shows a vertical poster with its title, tags, category, episode
 * count and subscribe label, bound from a PopularItemBase. Call setImageSize before bindModel,
 * because the loader resizes to the stored width and height, which stay 0 until they are set. Call
 * setLogInfo and setQuery before setLogProvider, because setLogProvider copies the current loc,
 * style and query into the subscribe label at that moment. When the poster finishes loading, the
 * hot-slot log for the provider's subpage is ended.
 */
package com.baidu.drama.app.popular.template

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.view.DramaTagTextView
import com.baidu.drama.app.popular.entity.PopularItemBase
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.drama.app.popular.view.TplSubscribeDramaLabelView
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.image.ImageCallback
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class TplOneImgDramaView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    private var image: SimpleDraweeView? = null
    private var dramaTitle: TextView? = null
    private var dramaLabel: DramaTagTextView? = null
    private var dramaCategory: TplCategoryTextView? = null
    private var episodeOrder: WatchHistoryTextView? = null
    private var bottomShade: View? = null
    private var subscribeLabel: TplSubscribeDramaLabelView? = null
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var logProvider: PageInfoProvider? = null
    private var logEnabled: Boolean = false
    private var logLoc: String = ""
    private var style: String = ""
    private var mQuery: String = ""

    init {
        val inflater = LayoutInflater.from(context)
        inflateView(inflater)
        findViews()
    }

    private fun inflateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.tpl_one_img_drama_view, this)
    }

    private fun findViews() {
        image = findViewById(R.id.tpl_img)
        dramaTitle = findViewById(R.id.drama_title)
        dramaLabel = findViewById(R.id.drama_label)
        dramaCategory = findViewById(R.id.drama_type)
        episodeOrder = findViewById(R.id.episode_order)
        bottomShade = findViewById(R.id.bottom_shade)
        subscribeLabel = findViewById(R.id.drama_subscribe)
    }

    /**
     * Each width-dependent child follows the image width. For width 300px at density 2.0, the
     * title and shade become 300px wide, and the tag label's max width is 300 − 50 = 250px.
     */
    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
        // The params are assigned back because assigning layoutParams triggers a layout request,
        // and mutating them in place does not.
        image?.layoutParams?.let {
            it.width = imageWidth
            it.height = imageHeight
            image?.layoutParams = it
        }
        var layoutParams = dramaTitle?.layoutParams
        layoutParams?.let {
            it.width = imageWidth
            dramaTitle?.layoutParams = it
        }
        dramaCategory?.maxWidth = imageWidth
        layoutParams = bottomShade?.layoutParams
        layoutParams?.let {
            it.width = imageWidth
            bottomShade?.layoutParams = it
        }
        episodeOrder?.maxWidth = imageWidth
        dramaLabel?.maxWidth = imageWidth - DisplayUtils.dip2px(context, 25f)
    }

    /**
     * Values changed later through setLogInfo or setQuery reach the subscribe label only if this
     * is called again.
     */
    fun setLogProvider(logProvider: PageInfoProvider) {
        this.logProvider = logProvider
        subscribeLabel?.setLogLoc(logLoc)
        subscribeLabel?.setStyle(style)
        subscribeLabel?.setQuery(mQuery)
        subscribeLabel?.setLogProvider(logProvider)
    }

    fun setLogInfo( enabled: Boolean, loc: String, style: String) {
        logEnabled = enabled
        logLoc = loc
        this.style = style
    }

    fun setQuery(query: String) {
        mQuery = query
    }

    fun bindModel(data: PopularItemBase?) {
        DraweeImageLoader.with(context).load(data?.dramaInfo?.posterVertical)
                .resize(imageWidth, imageHeight)
                .setControllerListener(object : ImageCallback<ImageInfo> {
                    // Only a successful image set ends the hot-slot log, because onFailure does
                    // nothing.
                    override fun onImageSet(imageInfo: ImageInfo?, animatable: Animatable?) {
                        PopularUbcLogger.endHotSlot(logProvider?.subpage)
                    }

                    override fun onFailure(t: Throwable?) {
                    }
                })
                .into(image)
        dramaTitle?.text = data?.dramaInfo?.title
        dramaLabel?.setDramaTagStart(data?.dramaInfo?.feedLabels)
        subscribeLabel?.setDramaSubscribeInfo(data?.dramaInfo?.subscribeInfo)
        dramaCategory?.setCategoryDataAndRecommend(data?.dramaInfo)
        // The episode count is shown without the watch prefix, in white, and the view is hidden
        // when the count is null or empty.
        val ep = data?.dramaInfo?.episodeCountStr
        episodeOrder?.setWatchInfo(ep, false)
    }
}
