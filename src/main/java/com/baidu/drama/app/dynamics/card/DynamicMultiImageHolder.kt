/*
 * Binds a text card with an image grid: one image is sized from its style, several images get
 * square cells fitted to two or three columns across the screen. bind stores the image count and
 * cell size in fields that matrixListener reads when MatrixView binds each cell, so bind must run
 * before cells are bound. Tapping a cell opens a full-screen browser over the entity's image list,
 * and tapping the card launches the entity's scheme. getImageSize, getThumbUrl and
 * openImageBrowser are open, so subclasses can replace sizing, thumbnail choice and the browser
 * step.
 */
package com.baidu.drama.app.dynamics.card

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.callback.DynamicPraiseController
import com.baidu.drama.app.dynamics.entity.DynamicAttachImage
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.entity.GraphicEntity
import com.baidu.drama.app.dynamics.stats.DynamicStats
import com.baidu.drama.app.dynamics.style.DynamicImageSizer
import com.baidu.drama.app.dynamics.view.MatrixView
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedItem
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.utils.UnitUtils
import com.baidu.mv.drama.R
import com.pridatec.imagebrowser.MultiplePicturesBrowserActivity
import com.pridatec.imagebrowser.PhoneImage
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

open class DynamicMultiImageHolder(mFeedAction: FeedAction, mRoot: View)
    : DynamicBaseViewHolder(mFeedAction, mRoot) {
    private var matrixView: MatrixView<DynamicAttachImage>? = null
    /**
     * These hold the values from the most recent bind; matrixListener uses them for every cell it
     * binds.
     */
    private var imageCount = 0
    private var mHeight = 0
    private var mWidth = 0


    init {
        matrixView = mRoot.findViewById(R.id.multiple_image)
        // While collapsed, the content text shows at most three lines.
        contentViewValue?.setMaxLineInShrink(3)
        footer?.mInteractHandleProxy = DynamicPraiseController(mRoot.context, footer?.mPraiseController, footer?.mInteractCallBack)
    }

    override fun bind(item: FeedItem?, position: Int, payloads: List<Any>?) {
        if (item !is DynamicEntity) return
        // Only an empty, non-null payload list triggers a full rebind; a null list or any payload
        // refreshes just the footer.
        if (payloads != null && payloads.isEmpty()) {
            bind(item, position)
        } else {
            footer?.bindEntity(item)
        }
    }

    override fun bind(item: FeedItem?, position: Int) {
        super.bind(item, position)
        val entity = item as? GraphicEntity ?: return
        // A missing image list counts as zero images, which falls into the three-column branch
        // below.
        imageCount = entity.images?.size ?: 0
        // a single image is sized from its style, several images use a fixed cell size
        if (imageCount == 1) {
            val attachImage = entity.images?.get(0)
            // The result holds the width at index 0 and the height at index 1.
            val size = getImageSize(attachImage?.picStyle)

            mWidth = size[0]
            mHeight = size[1]
        } else {
            // Five or more images get two-column cells, while zero, two, three or four get
            // three-column cells; on a 1080 px screen at density 3 that is 484 px versus 320 px.
            if (imageCount > 4) {
                mWidth = twoColumnWidth
                mHeight = twoColumnWidth
            } else {
                mWidth = threeColumnWidth
                mHeight = threeColumnWidth
            }
        }
        // Passing matrixListener lets MatrixView call back onItemBind and onItemClick for each
        // cell.
        matrixView?.setData(entity.images, R.layout.item_pic_matrix_view, 3f.toInt(), 3f.toInt(), 3, MatrixView.STYLE_ADAPTIVE, matrixListener)
    }

    private val matrixListener = object : MatrixView.MatrixItemListener<DynamicAttachImage> {
        override fun onItemClick(position: Int, view: View?, item: DynamicAttachImage?, list: List<View>?) {
            openImageBrowser(position)
        }

        override fun onItemBind(view: View?, image: DynamicAttachImage?, position: Int) {

            // A cell whose image lacks a thumbnail or full URL is skipped: no tag is set and no
            // image is loaded.
            if (image == null || TextUtils.isEmpty(image.thumbUrl) || TextUtils.isEmpty(image.url)) return
            val contentImage = view?.findViewById<SimpleDraweeView>(R.id.content_image)
            val gifImageTag = view?.findViewById<TextView>(R.id.content_image_tag)

            // Both branches set visibility, so the tag's state is decided on every cell bind.
            if (image.isMotiveStyle) {
                gifImageTag?.text = itemView.context.getString(R.string.dynamic_gif_tag)
                gifImageTag?.visibility = View.VISIBLE
            } else {
                gifImageTag?.visibility = View.GONE
            }
            // The 2 dp corner radius is converted to pixels, for example 6 px at density 3.
            val params = RoundingParams.fromCornersRadius(UnitUtils.dip2px(itemView.context, 2f).toFloat())

            // A single image keeps the loader's default scale type and gets a placeholder colour;
            // grid cells are center-cropped to fill the square with no placeholder.
            if (imageCount == 1) {
                DraweeImageLoader.with(mRoot.context)
                        .load(getThumbUrl(image))
                        .resize(mWidth, mHeight)
                        .setPlaceholderRes(R.color.dialog_common_bg_normal)
                        .setRoundingParams(params)
                        .into(contentImage)
            } else {
                DraweeImageLoader.with(mRoot.context)
                        .load(getThumbUrl(image))
                        .resize(mWidth, mHeight)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setRoundingParams(params)
                        .into(contentImage)
            }
        }
    }

    open fun getImageSize(style: DynamicAttachImage.Style?): IntArray {
        return DynamicImageSizer.computeImageSize(style)
    }

    open fun getThumbUrl(image: DynamicAttachImage?): String? {
        return image?.thumbUrl
    }

    /**
     * fromComment is added only when true, so its absence marks a normal card tap.
     */
    override fun onItemClick(pageInfo: PageInfoProvider?, dynamicEntity: DynamicEntity?, position: Int, fromComment: Boolean) {
        val extras = Bundle()
        if (fromComment) {
            extras.putBoolean("fromComment", true)
        }
        SchemeLauncher.launchSchemeWithExtras(mRoot.context, entityValue?.cmd, extras)
    }

    open fun openImageBrowser(position: Int) {
        // The picture view is logged for the current entity before the browser opens.
        DynamicStats.logPictureView(feedAction.logProvider, entityValue)
        MultiplePicturesBrowserActivity.start(itemView.context, buildPhoneImages(), "0", position, "0", null)
    }


    /**
     * Copies the full and thumbnail URL of each image in the bound entity's imageList; an absent
     * list yields an empty ArrayList.
     */
    private fun buildPhoneImages(): ArrayList<PhoneImage> {
        val result = ArrayList<PhoneImage>()
        entityValue?.imageList?.forEach { it ->
            val phoneImage = PhoneImage()
            phoneImage.imageUrl = it.url
            phoneImage.thumbUrl = it.thumbUrl
            result.add(phoneImage)
        }
        return result
    }

    companion object {

        /**
         * Computed once, when the companion is first used, from the screen width minus 17 dp
         * margins on both sides and one 3 dp gap; at 1080 px and density 3 this is (1080 - 102 -
         * 9) / 2 = 484 with integer division.
         */
        private val twoColumnWidth = ((DisplayUtils.getScreenWidth(Application.getInstance()) - DisplayUtils.dip2px(Application.getInstance(), 17f) * 2 - DisplayUtils.dip2px(Application.getInstance(), 3f)) / 2)
        /**
         * Same margins with two 3 dp gaps: (1080 - 102 - 18) / 3 = 320.
         */
        private val threeColumnWidth = ((DisplayUtils.getScreenWidth(Application.getInstance()) - DisplayUtils.dip2px(Application.getInstance(), 17f) * 2 - DisplayUtils.dip2px(Application.getInstance(), 3f) * 2) / 3)
    }
}
