/*
 * Shows a dynamic's text and its image grid on a detail page, and opens a picture browser when an
 * image is tapped. bind sets the text, picks cell sizes from the image count and stores them in
 * shared fields, clears the browser list and hands the images to MatrixView. The listener then
 * reads those sizes while binding each cell and, through addPhotoImage, appends each loaded image
 * to the browser list. A tap opens the browser at the tapped position over that list and, for a
 * PageInfoProvider context, logs the click.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dynamics.entity.DynamicAttachImage
import com.baidu.drama.app.dynamics.entity.GraphicEntity
import com.baidu.drama.app.dynamics.style.DynamicImageSizer
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.utils.UnitUtils
import com.baidu.mv.drama.R
import com.pridatec.imagebrowser.MultiplePicturesBrowserActivity
import com.pridatec.imagebrowser.PhoneImage
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import common.log.LogParams

class DynamicDetailImageTextView @JvmOverloads constructor(context: Context?,
                                                           attrs: AttributeSet?,
                                                           defStyleAttr: Int = 0) :
        LinearLayout(context!!, attrs, defStyleAttr) {

    /**
     * Computed once, when the class is first used, from the screen width at that moment.
     */
    companion object {
        private val maxImageWidth = DisplayUtils.dip2px(Application.getInstance(), 341F)
        /**
         * Half the content width after one 3dp gap: on a 360px screen at density 1, (360 - 34 - 3)
         * / 2 = 161.
         */
        private val multiImageWidth: Int = (DisplayUtils.getScreenWidth(Application.getInstance()) -
                DisplayUtils.dip2px(Application.getInstance(), 17F) * 2 -
                DisplayUtils.dip2px(Application.getInstance(), 3F)) / 2

        /**
         * A third of the content width after two gaps: with the same numbers, (360 - 34 - 6) / 3 =
         * 106.
         */
        private val gridImageWidth: Int = (DisplayUtils.getScreenWidth(Application.getInstance()) -
                DisplayUtils.dip2px(Application.getInstance(), 17F) * 2 -
                DisplayUtils.dip2px(Application.getInstance(), 3F) * 2) / 3
    }

    /**
     * True only for a dynamic with exactly one image; in that case each cell's layout params are
     * forced to mWidth by mHeight.
     */
    private var singleImage: Boolean = false
    /**
     * Shared with the item listener; bind must set these before setData so that cells load at the
     * right size.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Rebuilt on each bind from the cells actually loaded, in load order; browser positions index
     * into this list.
     */
    private val phoneImages = ArrayList<PhoneImage>()
    private var postId: String = ""

    private var multipleImageView: MatrixView<DynamicAttachImage>? = null
    private var contentText: FoldableTextView? = null
    private val imageListener: MatrixView.MatrixItemListener<DynamicAttachImage>

    init {
        LayoutInflater.from(context).inflate(R.layout.dynamic_text_img_view, this)
        multipleImageView = findViewById(R.id.multiple_image)
        contentText = findViewById(R.id.content)
        contentText?.setMaxLineInShrink(Int.MAX_VALUE)
        contentText?.setIsExpandHintShow(false)
        // Scheme links inside the text are opened through TextClickListener.
        contentText?.setOnTextClickListener(TextClickListener(context))

        imageListener = object : MatrixView.MatrixItemListener<DynamicAttachImage> {
            override fun onItemBind(view: View?, item: DynamicAttachImage?, position: Int) {
                item?.let {
                    // Images missing either URL return here before addPhotoImage, so they show
                    // nothing and never enter phoneImages.
                    if (TextUtils.isEmpty(item.thumbUrl) || TextUtils.isEmpty(item.url)) return
                    val contentImage: SimpleDraweeView? = view?.findViewById(R.id.content_image)
                    val contentImageTag: TextView? = view?.findViewById(R.id.content_image_tag)
                    // The else branch hides the tag, so a cell showing a still image does not keep
                    // a GIF tag.
                    if (item.isMotiveStyle) {
                        contentImageTag?.text = context?.getString(R.string.dynamic_gif_tag)
                        contentImageTag?.visibility = View.VISIBLE
                    } else {
                        contentImageTag?.visibility = View.GONE
                    }
                    val roundingParams = RoundingParams.fromCornersRadius(UnitUtils.dip2px(context, 2f).toFloat())
                    if (singleImage) {
                        view?.layoutParams = LayoutParams(mWidth, mHeight)
                    }
                    DraweeImageLoader.with(context)
                            .load(addPhotoImage(item))
                            .resize(mWidth, mHeight)
                            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setRoundingParams(roundingParams)
                            .into(contentImage)
                }
            }

            // The position is used directly as the index into phoneImages.
            override fun onItemClick(position: Int, view: View?, item: DynamicAttachImage?, views: MutableList<View>?) {
                openImageBrowser(position)
            }

        }
    }

    /**
     * A null dynamic leaves the view unchanged.
     */
    fun bind(dynamic: GraphicEntity?) {
        dynamic?.let {
            // Content visibility is only ever switched on here, never off.
            if (!TextUtils.isEmpty(dynamic.content)) {
                contentText?.visibility = View.VISIBLE
            }
            contentText?.setDynamicContent(dynamic.content, dynamic.targetList)
            postId = "${dynamic.dynamicId}"

            val images = dynamic.images
            // Sizing by image count: exactly one image uses the style-based single size, more than
            // four use the half-width cell, and zero to four otherwise use the third-width cell.
            val length = images?.size ?: 0
            singleImage = false
            if (length == 1) {
                val singleImg = dynamic.images?.get(0)
                val imageSize: IntArray = getImageSize(singleImg?.picStyle)
                mWidth = imageSize[0]
                mHeight = imageSize[1]
                singleImage = true
            } else if (length > 4) {
                mHeight = multiImageWidth
                mWidth = mHeight
            } else {
                mHeight = gridImageWidth
                mWidth = mHeight
            }

            // Cleared before setData so that cell binding refills it for this dynamic only.
            phoneImages.clear()
            multipleImageView?.setData(dynamic.images, R.layout.item_pic_matrix_view,
                    3f.toInt(), 3f.toInt(), 3,
                    MatrixView.STYLE_ADAPTIVE, imageListener)
        }
    }

    /**
     * Width is the fixed 341dp maximum and the height follows scaleForStyle; at 341px that gives
     * 341 for square, 227 for horizontal and 454 otherwise.
     */
    fun getImageSize(pictureStyle: DynamicAttachImage.Style?): IntArray {
        val imageSize = intArrayOf(-1, -1)
        imageSize[0] = DynamicDetailImageTextView.maxImageWidth
        imageSize[1] = DynamicImageSizer.scaleForStyle(DynamicDetailImageTextView.maxImageWidth, pictureStyle)
        return imageSize
    }

    /**
     * The click is logged only when the context is a PageInfoProvider; the browser opens either way.
     */
    fun openImageBrowser(position: Int) {
        // Starts the browser on the live phoneImages list at the tapped position.
        MultiplePicturesBrowserActivity.start(context, phoneImages, "0",
                position, "0", null)
        if (context is PageInfoProvider) {
            LogEventBuilder.create(context as PageInfoProvider)
                    .asClick()
                    .withValue("picture")
                    .withExtra(LogParams.create()
                            .withItemId(postId))
                    .send("1207")
        }
    }

    /**
     * Appends one browser entry for each non-null image and returns its thumbnail URL; null adds
     * nothing and returns null.
     */
    fun addPhotoImage(dynamicAttachImages: DynamicAttachImage?): String? {
        dynamicAttachImages?.let {
            val photoImage = PhoneImage()
            photoImage.imageUrl = dynamicAttachImages.url
            photoImage.thumbUrl = dynamicAttachImages.thumbUrl
            phoneImages.add(photoImage)
        }
        return dynamicAttachImages?.thumbUrl
    }

}
