/*
 * Shows a dimmed overlay that explains the left-half and right-half speed gestures. The left
 * background is sized to half the screen, and both labels are built once in `init`. Each label is
 * the configured speed number, drawn in a highlight color, followed by a suffix from resources.
 * `showWithAutoHide` shows the overlay and posts `hideRunnable` to hide it after a configured
 * number of seconds. A tap removes that pending hide, hides the overlay and notifies the listener.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.config2.GuideConfig;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.emoji.EmojiSpanBuilder;

import common.utils.DisplayUtils;

public class NewUserSpeedGuideView extends RelativeLayout {
    /**
     * Optional; while it is null, a tap still hides the overlay.
     */
    private UserSpeedGuideListener listener;

    public interface UserSpeedGuideListener {
        void onClick();
    }

    public void setUserSpeedGuideListner(UserSpeedGuideListener listener) {
        this.listener = listener;
    }

    public NewUserSpeedGuideView(Context context) {
        super(context);
        init(context);
    }

    public NewUserSpeedGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewUserSpeedGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.new_user_speed_guide_view, this);
        this.setBackgroundResource(R.color.color_black_60_a);
        leftBg = findViewById(R.id.left_bg);
        rightSpeedText = (TextView) findViewById(R.id.right_speed_text);
        leftSpeedText = (TextView) findViewById(R.id.left_speed_text);

        // The left background gets half the screen width, for example 540 px on a 1080 px screen.
        // The change is made only when the inflated view already has layout params.
        ViewGroup.LayoutParams layoutParams = leftBg.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = DisplayUtils.getScreenWidth(context) / 2;
            leftBg.setLayoutParams(layoutParams);
        }
        this.setVisibility(GONE);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                XrayTraceInstrument.enterViewOnClick(this, view);
                // Drops the pending auto-hide, so an old timer cannot hide a later showing early.
                removeCallbacks(hideRunnable);
                NewUserSpeedGuideView.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onClick();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // Both labels share the same number and differ only in suffix. They are bound only here,
        // so a later change in `GuideConfig` shows only in a newly built view.
        bindSpeedText(GuideConfig.getSpeedText(), getResources().getString(R.string.guide_speed_ff_text), rightSpeedText);
        bindSpeedText(GuideConfig.getSpeedText(), getResources().getString(R.string.guide_speed_fr_text), leftSpeedText);
    }

    private void bindSpeedText(String num, String suffix, TextView textView) {
        // The number is placed inside an HTML font tag with a leading space, and `Html.fromHtml`
        // turns it into a colored span. `num` is inserted as-is, so any markup characters in it
        // are parsed as HTML.
        String preString = "<font color=\"#43FCBA\"> " +num +"</font>";
        String sourceStr = preString + suffix;

        // The emoji builder then runs over the styled text before it is set on the label.
        CharSequence sp = EmojiSpanBuilder.getInstance().buildSpannable(Application.getInstance(), Html.fromHtml(sourceStr), textView);
        textView.setText(sp);
    }

    private TextView rightSpeedText;

    private TextView leftSpeedText;

    private View leftBg;

    /**
     * Posted by `showWithAutoHide` and removed on tap; running it only hides the overlay.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            NewUserSpeedGuideView.this.setVisibility(GONE);
        }
    };

    public void showWithAutoHide() {
        NewUserSpeedGuideView.this.setVisibility(VISIBLE);
        // The configured duration is in seconds and is scaled to milliseconds, for example 3
        // becomes 3000 ms. A second call before the first timer fires adds another runnable, and
        // the earlier one still hides the view at its own time.
        this.postDelayed(hideRunnable, GuideConfig.getSpeedShowDuration() * 1000L);
    }
}
