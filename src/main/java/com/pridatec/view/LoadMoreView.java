/*
 * A load-more footer with a Lottie loading animation and an optional label, where the animation
 * plays only while it is shown. The layout comes from getLayoutResId, and onInitView looks up both
 * children and starts playback. setVisibility and setmAnimViewVisibility then start or cancel the
 * animation to match the visibility of the whole view or of the animation alone.
 */
package com.pridatec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;

public class LoadMoreView extends MRelativeLayout<Void> {

	private LottieAnimationView animView;
	private TextView label;

	public LoadMoreView(Context context) {
		super(context);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected int getLayoutResId() {
		return R.layout.load_more_view;
	}

	@Override protected void onViewReady() {

	}

	@Override protected void onInitView() {
		animView = (LottieAnimationView) findViewById(R.id.load_more_anim_view);
		label = (TextView) findViewById(R.id.load_more_label);
		animView.playAnimation();
	}

	@Override protected void bindData() {

	}

	/**
	 * INVISIBLE and GONE both cancel the animation and VISIBLE restarts it; animView must already
	 * be set by onInitView.
	 */
	@Override public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			this.animView.playAnimation();
		} else {
			this.animView.cancelAnimation();
		}
		super.setVisibility(visibility);
	}

	/**
	 * Same start and cancel rule, applied only to the animation child; the label and this view's
	 * own visibility are unchanged.
	 */
	public void setmAnimViewVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			this.animView.playAnimation();
		} else {
			this.animView.cancelAnimation();
		}
		this.animView.setVisibility(visibility);
	}

	/**
	 * Null or empty text hides the label instead of showing an empty line.
	 */
	public void setLoadmoreLabel(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.label.setVisibility(View.VISIBLE);
			this.label.setText(text);
		} else {
			this.label.setVisibility(View.GONE);
		}
	}

	public void setLoadmoreLabel(int resid) {
		// getString throws for an unknown resource id.
		String text = getResources().getString(resid);
		if (!TextUtils.isEmpty(text)) {
			this.label.setVisibility(View.VISIBLE);
			this.label.setText(text);
		} else {
			this.label.setVisibility(View.GONE);
		}
	}

	public void setTextSize(int textSize) {
		if (label != null) {
			// The size is applied in scaled pixels, so it follows the user's font-scale setting.
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	public void setTextColor(int textColor) {
		if (label != null) {
			label.setTextColor(textColor);
		}
	}
}
