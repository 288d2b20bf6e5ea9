/*
 * Shows one recommended novel (cover, name, description, author, tag) in a layout inflated into
 * this view at construction. bindNovel fills the views, makes the card visible and logs an
 * exposure with the book id and drama id. A click anywhere on the card forwards the currently
 * bound novel to mNovelClickListener. setLogProvider should be called before bindNovel, because
 * bindNovel logs through the provider held at that moment.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramadetail.model.BookInfo
import com.baidu.drama.app.detail.log.DetailLogReporter
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class EndRecommendNovelInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var coverView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var authorView: TextView? = null
    private var tagView: TextView? = null
    private var novelInfo: BookInfo? = null
    private var dramaId: String? = null

    var mNovelClickListener: NovelClickListener? = null
    private var logProvider: PageInfoProvider? = null

    init {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.view_drama_recommend_novel_view, this)
        coverView = inflate.findViewById(R.id.novel_cover)
        titleView = inflate.findViewById(R.id.novel_title)
        descView = inflate.findViewById(R.id.novel_desc)
        authorView = inflate.findViewById(R.id.novel_author)
        tagView = inflate.findViewById(R.id.novel_tag)
        // novelInfo is read at click time, so the listener gets the last bound value, which may be
        // null.
        setOnClickListener { mNovelClickListener?.onNovelClick(novelInfo) }
    }

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    fun bindNovel(novelInfo: BookInfo?, dramaId: String?) {
        this.novelInfo = novelInfo
        this.dramaId = dramaId
        // The fields are stored even for a null or empty novel. The method then returns without
        // touching visibility or views, so the previous content and visibility remain.
        if (novelInfo == null || novelInfo.isEmpty()) return
        this@EndRecommendNovelInfoView.visibility = View.VISIBLE
        val coverImg = novelInfo.cover
        if (!TextUtils.isEmpty(coverImg)) {
            // The cover is loaded with no fade and resized to 78 x 104 dp.
            DraweeImageLoader.with(context).load(coverImg)
                .setFadeDuration(0)
                .resizeDip(78, 104)
                .into(coverView)
        }
        titleView?.text = novelInfo.bookName
        descView?.text = novelInfo.description
        authorView?.text = novelInfo.author
        tagView?.text = novelInfo.tagText
        // Every bind with a non-empty novel logs again, so rebinding the same book repeats the
        // exposure.
        DetailLogReporter.reportNovelGuideExpose(logProvider, novelInfo.bookId, dramaId)
    }

    interface NovelClickListener {
        fun onNovelClick(novelInfo: BookInfo?)
    }
}
