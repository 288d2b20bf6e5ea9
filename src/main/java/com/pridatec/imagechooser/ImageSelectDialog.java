/*
 * Shows a prompt with a title and one confirm button, and closes it by fading out its content
 * first. The constructor loads the fade-out AnimationSet before the dialog has a view. onCreate
 * then inflates the layout, stretches the content view to the visible display width, and fills in
 * the title and button text when they are given. Tapping confirm starts the animation. Its end
 * listener hides the content and posts Dialog's own cancel to run afterwards.
 */
package com.pridatec.imagechooser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;
import android.view.animation.AnimationUtils;

/**
 * 带标题和确认按钮的提示对话框，关闭时播放淡出动画.
 */
public class ImageSelectDialog extends Dialog implements DialogInterface
{
    private TextView ensureButton;
    private TextView mTitle;

    //显示内容
    private View contentView;

    // 消失动画
    private AnimationSet fadeOutAnimation;

    private String title;
    private String buttonText;

    protected ImageSelectDialog(Context context)
    {
        super(context, R.style.NoTitleDialog);
        initAnimation();
        this.setCancelable(true);
        // The back key still cancels through Dialog's normal path without the fade, while touches
        // outside are ignored.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The ensure text becomes the confirm button's label.
     */
    public ImageSelectDialog(Context context, String title, String ensure, String cancel)
    {
        this(context);
        this.title = title;
        this.buttonText = ensure;
    }

    private void initAnimation()
    {
        Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hiding the content stops it from showing again at full opacity between the
                // animation's end and the posted cancel.
                contentView.setVisibility(View.GONE);
                // Posting defers the cancel until after this animation callback has returned.
                contentView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Calls Dialog's cancel directly, which dismisses the window and fires any
                        // cancel listener.
                        ImageSelectDialog.super.cancel();
                    }
                });
            }
        };
        // The cast requires the fade_out resource to have a set as its root, or ClassCastException
        // is thrown at construction.
        fadeOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(fadeOutListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_dialog);

        // contentView is only assigned here, so cancelWithAnimation and the animation listener
        // both need onCreate to have run.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        // 宽度自适应
        Rect rectLeft = new Rect();
        // The visible display frame excludes system bars, so the dialog spans the usable width
        // rather than the raw screen width.
        contentView.getWindowVisibleDisplayFrame(rectLeft);
        int ScreenWidth = rectLeft.width();
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = ScreenWidth;
        contentView.setLayoutParams(layoutParams);

        ensureButton = (TextView) findViewById(R.id.bd_im_dialog_ensure);
        ensureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                XrayTraceInstrument.enterViewOnClick(this, view);
                cancelWithAnimation();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        mTitle = (TextView) findViewById(R.id.bd_im_dialog_title);

        // An empty or null title keeps the layout's default text; the button label works the same
        // way.
        if (!TextUtils.isEmpty(title))
        {
            mTitle.setText(title);
        }

        if (!TextUtils.isEmpty(buttonText))
        {
            ensureButton.setText(buttonText);
        }
    }

    /**
     * The dialog stays on screen until the fade-out ends.
     */
    public void cancelWithAnimation()
    {
        startFadeOut(true);
    }

    private void startFadeOut(boolean animated)
    {
        contentView.startAnimation(fadeOutAnimation);
    }
}
