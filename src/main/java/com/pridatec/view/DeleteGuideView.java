/*
 * A dismissible guide overlay that inflates a layout holding a Lottie animation and a text label,
 * and hides itself when tapped or when hide() is called. hide removes any pending hideTask
 * callback, stops a running animation and sets the view GONE. hideTask is nulled after its first
 * removal, so later hide calls skip the callback step.
 */
package com.pridatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;

public class DeleteGuideView extends RelativeLayout {

	private LottieAnimationView lottieView;
	private TextView guideText;

	/**
	 * Runnable that only calls hide, usable as a delayed callback on this view; hide removes it
	 * from the view's queue.
	 */
	private Runnable hideTask = new Runnable() {
		@Override public void run() {
			hide();
		}
	};

	public DeleteGuideView(Context context) {
		super(context);
		initialize(context);
	}

	public DeleteGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DeleteGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		// Inflating with this view as root attaches the layout's children directly, so the
		// findViewById lookups below resolve inside this view.
		LayoutInflater.from(context).inflate(R.layout.delete_guide_view, this);
		lottieView = (LottieAnimationView) findViewById(R.id.delete_guide_lottie);
		guideText = (TextView) findViewById(R.id.delete_guide_text);

		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The Xray enter and exit calls bracket hide() so the click is traced.
				XrayTraceInstrument.enterViewOnClick(this, v);
				hide();
				XrayTraceInstrument.exitViewOnClick();
			}
		});
	}

	public void setText(CharSequence text) {
		guideText.setText(text);
	}

	public void hide() {
		if(hideTask != null){
			removeCallbacks(hideTask);
			hideTask = null;
		}
		if(lottieView!= null && lottieView.isAnimating()){
			lottieView.cancelAnimation();
		}
		// Visibility changes only from VISIBLE, so an INVISIBLE view stays INVISIBLE.
		if(getVisibility() == VISIBLE){
			setVisibility(GONE);
		}
	}

}
