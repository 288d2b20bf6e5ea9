/*
 * A send button that shows either a text label or a Lottie loading animation, never both at once.
 * Its layout comes from getLayoutResId, and it starts in the idle, label-only state, so callers
 * switch setLoadingViewState on while a send is in progress and off when it ends.
 */
package com.baidu.drama.app.detail.danmaku.dialog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.popular.view.SubscribleTextView;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;

public class SendMsgButtomView extends MRelativeLayout<Void> {
    @InjectView(R.id.send_text_state)
    private SubscribleTextView stateText;

    @InjectView(R.id.send_loading_anim_view)
    private LottieAnimationView loadingView;

    public SendMsgButtomView(Context context) {
        super(context);
    }

    public SendMsgButtomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendMsgButtomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_send_msg_but;
    }

    @Override
    protected void onInitView() {
        // Starts idle so the animation is stopped and hidden and the label is visible before any
        // send begins.
        setLoadingViewState(false);
    }

    @Override
    protected void bindData() {

    }

    public void setButText(int resid) {
        stateText.setText(resid);
    }

    /**
     * Bold is simulated through the text Paint's fake-bold flag rather than by switching typeface.
     */
    public void setFakeBoldText(boolean need) {
        if (need) {
            stateText.getPaint().setFakeBoldText(true);
        } else {
            stateText.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * true shows and plays the animation and removes the label from layout with GONE; false
     * cancels the animation before hiding it, so it is not left playing while invisible.
     */
    public void setLoadingViewState(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
            loadingView.playAnimation();
        } else {
            loadingView.cancelAnimation();
            loadingView.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
        }
    }
}
