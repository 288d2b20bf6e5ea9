/*
 * Builds the bottom action bar of a dynamic detail screen: a comment label, an expression icon, a
 * share area and a praise button with a Lottie animation. Clicks are forwarded to the
 * BottomViewProxy, while praise clicks go to a DynamicPraiseController whose callbacks redraw the
 * praise state. Binding an entity through bindEntity redraws the count and the liked frame and
 * reports them to the proxy, so the proxy must be set before binding for that first report to
 * reach it.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.view.LottieAnimationWrapper
import com.baidu.drama.app.dynamics.callback.DynamicActionListener
import com.baidu.drama.app.dynamics.callback.DynamicPraiseController
import com.baidu.drama.app.dynamics.callback.DynamicResultCallback
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.mv.drama.R
import common.ui.widget.MyImageView

class DynamicDetailBottomView @JvmOverloads constructor(context: Context?,
                                                        attrs: AttributeSet?,
                                                        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Every assignment, null included, triggers a redraw with isUserAction false; with null the
     * redraw does nothing.
     */
    private var dynamicEntity: DynamicEntity? = null
        set(value) {
            field = value
            updatePraiseState(false)
        }

    private var commentLabel: TextView? = null
    private var commentExpression: MyImageView? = null

    private var shareContainer: RelativeLayout? = null

    private var praiseContainer: LinearLayout? = null
    private var praiseLottie: LottieAnimationView? = null
    private var praiseAnimator: LottieAnimationWrapper? = null
    private var praiseText: TextView? = null
    private var praiseController: DynamicActionListener? = null

    /**
     * Read at click or redraw time, so it may be set after construction; while it is null, clicks
     * and praise reports are dropped.
     */
    var mDynamicBottomViewProxy: BottomViewProxy? = null

    init {
        initialize(context)
    }

    private fun initialize(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.layout_dynamic_bottom_view, this)

        commentLabel = findViewById(R.id.comment_label)
        commentExpression = findViewById(R.id.comment_expression)

        commentLabel?.setOnClickListener { mDynamicBottomViewProxy?.onCommentLabelClick() }
        commentExpression?.setOnClickListener { mDynamicBottomViewProxy?.onExpressionClick() }

        shareContainer = findViewById(R.id.dynamic_detail_share_container)
        // Share works only when the context is a PageInfoProvider; otherwise the click does nothing.
        // The controller is told before the proxy.
        shareContainer?.setOnClickListener({
            if (context is PageInfoProvider) {
                praiseController?.onDynamicAction(context, dynamicEntity, dynamicEntity?.dynamicId)
                mDynamicBottomViewProxy?.onShareClick()
            }
        })

        praiseContainer = findViewById(R.id.detail_praise_container)
        praiseLottie = findViewById(R.id.detail_praise_lottie)
        praiseText = findViewById(R.id.detail_praise_text)

        // If the layout has no Lottie view, praiseAnimator stays null and the controller below
        // receives null.
        praiseLottie?.let {
            praiseAnimator = LottieAnimationWrapper(it)
            praiseAnimator?.setImageAssetsFolder("dynamic/")
            praiseAnimator?.setAnimation("land_detail_praise_big.json")
        }
        // praiseController is read when the click happens, so creating it further down still
        // serves any click after init.
        praiseContainer?.setOnClickListener { praiseController?.onDynamicSelected(dynamicEntity) }

        // Throws if the view was built with a null context.
        praiseController = DynamicPraiseController(context!!, praiseAnimator, object : DynamicResultCallback {
            // Success causes no redraw here; the shown praise state changes only through
            // onPraiseCountChanged or onFail.
            override fun onSuccess() {
            }

            override fun onFail(errorMsg: String) {
                // Redraws from the entity's current values and marks the report as a user action.
                updatePraiseState(true)
            }

            override fun onPraiseCountChanged(countText: String?) {
                updatePraiseState(true)
            }
        })
    }

    fun bindEntity(dynamicEntity: DynamicEntity?) {
        this.dynamicEntity = dynamicEntity
    }

    private fun updatePraiseState(isUserAction: Boolean) {
        dynamicEntity?.let { dynamic ->
            val likeCount = dynamic.interactInfo?.likeCount ?: 0
            val formatPraiseCount = DetailUtils.formatCount(likeCount.toLong())

            praiseAnimator?.showEndFrame(dynamic.likeInfo?.isLiked ?: false)
            // Falls back to the generic praise label whenever formatCount returns null.
            praiseText?.text = if (formatPraiseCount != null)
                formatPraiseCount
            else
                context.getText(R.string.land_video_praise)

            // The proxy gets the raw count, not the formatted text, plus the liked flag, which is
            // false when like info is missing.
            mDynamicBottomViewProxy?.onPraiseChanged(likeCount, dynamic.likeInfo?.isLiked ?: false, isUserAction)
        }
    }

    /**
     * onPraiseChanged fires on every entity assignment and on every praise failure or count
     * change.
     */
    interface BottomViewProxy {

        fun onCommentLabelClick()

        fun onExpressionClick()

        fun onShareClick()

        fun onPraiseChanged(count: Int, isSelected: Boolean, isUserAction: Boolean)
    }
}
