/*
 * Shows a single text tip. hide() removes it from view after cancelling tipsAnimator, if one is
 * set, and removing the pending hideTask callback.
 */
package com.pridatec.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mv.drama.R;

public class CommentPicTipsView extends RelativeLayout {
    private TextView tipsText;
    private AnimatorSet tipsAnimator;
    /**
     * Only runs hide(), which then clears this field, so the task exists only until the first
     * hide.
     */
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    public CommentPicTipsView(Context context) {
        super(context);
        initialize(context);
    }

    public CommentPicTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommentPicTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.comment_pic_tips_view, this);
        tipsText = (TextView) findViewById(R.id.tv_pic_tips);
    }

    public void setText(CharSequence tipsStr) {
        // Relies on initialize having found tv_pic_tips in the inflated layout.
        tipsText.setText(tipsStr);
    }


    /**
     * Repeated calls change nothing further: the animator and the task are nulled on the first
     * pass, and visibility only goes from VISIBLE to GONE.
     */
    public void hide() {
        if (tipsAnimator != null) {
            // Listeners are removed before cancel, so cancel does not trigger their callbacks.
            tipsAnimator.removeAllListeners();
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
        if (hideTask != null) {
            removeCallbacks(hideTask);
            hideTask = null;
        }
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }

    }
}
