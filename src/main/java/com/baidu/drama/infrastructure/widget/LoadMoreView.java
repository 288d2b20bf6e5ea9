/*
 * A "load more" footer that pairs a Lottie animation with an optional text label. Playback is tied
 * to visibility, so the animation runs only while this view, or just the animation child, is set
 * VISIBLE. The label hides itself whenever the text it is given is null or empty. The size and
 * colour setters pass their values straight to the label.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;

public class LoadMoreView extends MRelativeLayout<Void> {

    /**
     * Animation child used by both visibility setters; they call it without a null check, so it
     * must be bound before either runs.
     */
    @InjectView(R.id.load_more_anim_view)
    private LottieAnimationView animView;

    @InjectView(R.id.load_more_label)
    private TextView labelView;

    public LoadMoreView(Context mContext) {
        super(mContext);
    }

    public LoadMoreView(Context mContext, AttributeSet attr) {
        super(mContext, attr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.load_more_view;
    }

    @Override
    protected void onInitView() {
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected void bindData() {
    }

    /**
     * Calls playAnimation() for VISIBLE and cancelAnimation() otherwise, so INVISIBLE and GONE take the same branch,
     * before the normal visibility change.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            animView.playAnimation();
        } else {
            animView.cancelAnimation();
        }
        super.setVisibility(visibility);
    }

    /**
     * Same playAnimation()/cancelAnimation() switch, but only the animation child changes visibility; this view and the
     * label keep theirs.
     */
    public void setmAnimViewVisibility(int visibility) {
        if (visibility == VISIBLE) {
            animView.playAnimation();
        } else {
            animView.cancelAnimation();
        }
        animView.setVisibility(visibility);
    }

    /**
     * Null or empty text sets the label GONE so it takes no room in the layout; any other text
     * shows the label and sets it.
     */
    public void setLoadmoreLabel(String message) {
        if (!TextUtils.isEmpty(message)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(message);
        } else {
            labelView.setVisibility(GONE);
        }
    }

    public void setLoadmoreLabel(int resid) {
        // The string resource is resolved first, then the same show-or-hide rule as the String
        // overload applies; an unknown id makes getString throw rather than hide the label.
        String message = getResources().getString(resid);
        if (!TextUtils.isEmpty(message)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(message);
        } else {
            labelView.setVisibility(GONE);
        }
    }
    /**
     * The value is read as scaled pixels, so 14 means 14sp and follows the user's font scale; a
     * null label makes the call do nothing.
     */
    public void setTextSize(int textSize) {
        if (labelView != null) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Takes a packed ARGB colour int, not a resource id; for example 0xFFFFFFFF is opaque white.
     */
    public void setTextColor(int textColor) {
        if (labelView != null) {
            labelView.setTextColor(textColor);
        }
    }
}
