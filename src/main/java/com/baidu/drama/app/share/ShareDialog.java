/*
 * Shows a bottom-anchored share menu whose channel buttons forward to a ShareEventListener and
 * then close the dialog. The whole view is built inside the constructor: the layout is inflated,
 * clicks are wired, the optional style hook runs on the button container, and then the cancel
 * button fades and slides in while each container child springs up in a chained wave. Every click
 * ends in dismiss(), so callers learn the outcome only through the listener and the dialog's
 * dismiss callback.
 */
package com.baidu.drama.app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringChain;
import com.facebook.rebound.SpringListener;

import common.share.ShareEventListener;

import java.util.List;

@Instrumented
public class ShareDialog extends Dialog implements OnClickListener {

    private Context mContext;
    private LinearLayout shareContainer;
    private TextView cancelButton;
    private ShareEventListener shareListener;
    private ShareMenuStyle menuStyle;

    /**
     * menuStyle may be null; initView then substitutes ShareMenuStyle.Default, which leaves the
     * container unchanged.
     */
    public ShareDialog(Context context, int theme, ShareMenuStyle menuStyle) {
        super(context, theme);
        this.mContext = context;
        this.menuStyle = menuStyle;
        initView();
    }

    private void initView() {
        setContentView(R.layout.view_share_popmenu);
        // Back press and taps outside both close the dialog, which still fires any
        // OnDismissListener the caller set.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        cancelButton = (TextView) findViewById(R.id.share_cancel);

        // The seven channel views and the cancel button all route to this onClick; each id must
        // exist in view_share_popmenu or setOnClickListener is called on null.
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_hi).setOnClickListener(this);
        findViewById(R.id.share_copy).setOnClickListener(this);

        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        cancelButton.setOnClickListener(this);

        if (menuStyle == null) {
            menuStyle = new ShareMenuStyle.Default();
        }
        // Styling runs before the animation is set up, so springs attach to whatever children the
        // container holds after styling.
        menuStyle.apply(shareContainer);

        startEntranceAnimation();
    }

    private void startEntranceAnimation() {
        // Buttons start 80dp below their rest position, while the cancel button starts 100dp
        // below.
        int distance = UnitUtils.dip2px(mContext, 80);
        TranslateAnimation translate = new TranslateAnimation(0, 0, UnitUtils.dip2px(mContext, 100), 0);
        AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
        // false keeps each child animation's own interpolator; the 250 ms duration set on the set
        // applies to both the fade and the slide.
        AnimationSet set = new AnimationSet(false);
        set.setDuration(250);
        set.addAnimation(fade);
        set.addAnimation(translate);
        cancelButton.setAnimation(set);
        set.startNow();
        int tension = 70;

        int friction = 9;
        // The control spring and the attached springs get the same tension and friction, so every
        // button moves with equal stiffness; the chain makes each spring follow its neighbour,
        // giving a staggered rise.
        SpringChain chain = SpringChain
                .create(tension, friction, tension, friction);
        int childCount = shareContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child of share_container must be a RelativeLayout, or this cast throws while
            // the dialog is being built.
            final RelativeLayout bQa = (RelativeLayout) shareContainer.getChildAt(i);
            SpringListener listener = new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // The spring value is used directly as a pixel offset: the 80dp distance in
                    // pixels at the start, 0 at rest.
                    float mappedValue = (float) spring.getCurrentValue();
                    bQa.setTranslationY(mappedValue);
                }
            };
            chain.addSpring(listener);
        }
        List<Spring> springs = chain.getAllSprings();
        for (int i = 0; i < springs.size(); i++) {
            springs.get(i).setCurrentValue(distance);
        }
        // Only the first spring gets a target; driving it from the start offset to 0 pulls the
        // rest of the chain after it.
        chain.setControlSpringIndex(0).getControlSpring().setEndValue(0);
    }

    public void setShareListener(ShareEventListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Ids without a branch, such as the cancel button, go straight to dismiss(), and a null
        // listener also just closes the menu. The listener runs before dismiss, so state it sets
        // is visible to the dismiss callback.
        int id = view.getId();
        if (id == R.id.share_weixin) {
            if (shareListener != null) {
                shareListener.onShareWeixin();
            }
        } else if (id == R.id.share_timeline) {
            if (shareListener != null) {
                shareListener.onShareTimeline();
            }
        } else if (id == R.id.share_qq) {
            if (shareListener != null) {
                shareListener.onShareQQ();
            }
        } else if (id == R.id.share_qzone) {
            if (shareListener != null) {
                shareListener.onShareQZone();
            }
        } else if (id == R.id.share_weibo) {
            if (shareListener != null) {
                shareListener.onShareWeibo();
            }
        } else if (id == R.id.share_hi) {
            if (shareListener != null) {
                shareListener.onShareHi();
            }
        } else if (id == R.id.share_copy) {
            if (shareListener != null) {
                shareListener.onCopyLink();
            }
        }
        // do not forget cancel itself.
        dismiss();
        XrayTraceInstrument.exitViewOnClick();
    }

}
