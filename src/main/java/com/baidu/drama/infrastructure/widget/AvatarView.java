package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mv.drama.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A round user avatar. The image sits in contentLayout, where subclasses add decorations such as
 * a follow button; an empty address shows the default avatar.
 */
public class AvatarView extends FrameLayout {

    protected FrameLayout contentLayout;
    protected SimpleDraweeView headView;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headView = new SimpleDraweeView(context);
        headView.getHierarchy().setPlaceholderImage(R.drawable.default_avatar);
        headView.getHierarchy().setFailureImage(R.drawable.default_avatar);
        contentLayout.addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeadProperty(headView);
    }

    /**
     * Shapes the image; a circle unless a subclass rounds it otherwise.
     */
    protected void setHeadProperty(SimpleDraweeView draweeView) {
        setRoundingParams(RoundingParams.asCircle());
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        headView.getHierarchy().setRoundingParams(roundingParams);
    }

    public void setAvatar(String url) {
        setAvatarWithFade(url, 0);
    }

    /**
     * fadeDuration in milliseconds; 0 shows the image at once.
     */
    public void setAvatarWithFade(String url, int fadeDuration) {
        if (TextUtils.isEmpty(url)) {
            showDefaultAvatar();
            return;
        }
        headView.getHierarchy().setFadeDuration(fadeDuration);
        headView.setImageURI(url);
    }

    public void showDefaultAvatar() {
        headView.setActualImageResource(R.drawable.default_avatar);
    }
}
