/*
 * Bottom bar of a horizontal feed card. It inflates a fixed layout into itself, looks up its
 * title, category, detail and subscribe views once during init, and bindModel then fills them from
 * a PopularItemBase. Empty text hides a view with GONE, so the layout collapses around it.
 * setLogProvider only forwards the provider to the subscribe view.
 */
package com.baidu.drama.app.popular.template

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.popular.entity.PopularItemBase
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.popular.view.TplCategoryTextView
import com.baidu.mv.drama.R
import net.lucode.hackware.magicindicator.buildins.UIUtil

class TplHorizontalBottomView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * These stay null if the inflated layout lacks the matching id, and every use goes through
     * safe calls.
     */
    var mDramaTitle: TextView? = null
    var mDramaCategory: TplCategoryTextView? = null
    var mDramaDetail: TextView? = null
    var mDramaTrace: SubscribleDramaView? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflateView(inflater)
        findViews()
    }

    private fun inflateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.view_horizontal_bottom_bar, this)
    }

    private fun findViews() {
        mDramaTitle = findViewById<TextView>(R.id.drama_title)
        mDramaCategory = findViewById<TplCategoryTextView>(R.id.drama_type)
        mDramaDetail = findViewById<TextView>(R.id.drama_detail)
        mDramaTrace = findViewById<SubscribleDramaView>(R.id.drama_trace)
        mDramaTrace?.setIsRegisterEventBus(false)
        // Caps the title at 60% of screen width, so a 1080px screen gives 648px.
        mDramaTitle?.maxWidth = (UIUtil.getScreenWidth(Application.getInstance()) * 0.6).toInt()
    }

    fun bindModel(model: PopularItemBase) {
        setTextOrHide(mDramaTitle, model.dramaInfo?.title)
        // The recommendation text takes priority, and describe is used only when the
        // recommendation is null or empty. If both are empty, the detail view is hidden.
        if (model.dramaInfo?.recommendation.isNullOrEmpty()) {
            setTextOrHide(mDramaDetail, model.dramaInfo?.describe)
        } else {
            setTextOrHide(mDramaDetail, model.dramaInfo?.recommendation)
        }
        setTextOrHide(mDramaTitle, model.dramaInfo?.title)
        mDramaCategory?.setCategoryData(model.dramaInfo?.categories)
        mDramaTrace?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
        mDramaTrace?.setDramaSubscribeInfo(model.dramaInfo?.subscribeInfo)
    }

    fun setLogProvider(logProvider: PageInfoProvider) {
        mDramaTrace?.setLogProvider(logProvider)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one hides the view.
     */
    private fun setTextOrHide(view: TextView?, text: String?) {
        if (TextUtils.isEmpty(text)) {
            view?.setVisibility(View.GONE)
        } else {
            view?.setVisibility(View.VISIBLE)
            view?.setText(text)
        }
    }
}
