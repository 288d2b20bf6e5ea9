/*
 * A Lottie view that, when built, reads an animation name and a repeat flag from the
 * TooltipOverlay attributes of the given style, loads that animation and starts playing at once. A
 * failed load is ignored. The repeat flag defaults to true, which loops forever, while false plays
 * the animation once.
 */
package tooltip

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.baidu.mv.drama.R

class TooltipAnimationView : LottieAnimationView {
    constructor(context: Context, styleAttr: Int) : super(context, null, styleAttr) {
        init(context, styleAttr)
    }

    private fun init(context: Context, styleAttr: Int) {
        setImageAssetsFolder("/")

        val ta = context.theme.obtainStyledAttributes(styleAttr, R.styleable.TooltipOverlay)
        val animationResName = ta.getString(R.styleable.TooltipOverlay_ttoverlay_animation)
        val cycleAnim = ta.getBoolean(R.styleable.TooltipOverlay_ttoverlay_repeat, true)
        try {
            setAnimation(animationResName)
        } catch (ignore: Exception) {
        }
        repeatCount = if (cycleAnim) LottieDrawable.INFINITE else 0

        playAnimation()
    }
}
