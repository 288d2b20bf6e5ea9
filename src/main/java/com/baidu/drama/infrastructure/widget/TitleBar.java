/*
 * A RelativeLayout title bar whose back icon, title text and right menu icon come from child views
 * in its inflated layout. onFinishInflate binds the three children by id. Every setter then
 * forwards straight to one of those views.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mv.drama.R;

/**
 * 通用标题栏组件
 */
public class TitleBar extends RelativeLayout {

    /**
     * These stay null until onFinishInflate finds the children, or if the inflated layout lacks
     * the matching ids.
     */
    private ImageView backIcon;
    private TextView titleView;
    private ImageView rightMenuIcon;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once inflation has added the children, which is the earliest point where the ids can be
     * found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backIcon = (ImageView) findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.title_view);
        rightMenuIcon = (ImageView) findViewById(R.id.right_menu_view);
    }

    /**
     * Every setter in this class dereferences a bound child, so it must be called after inflation
     * finishes.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setBackIcon(Drawable drawable) {
        backIcon.setImageDrawable(drawable);
    }

    public void setBackIcon(int resId) {
        backIcon.setImageResource(resId);
    }

    public void setRightMenuIcon(Drawable drawable) {
        rightMenuIcon.setImageDrawable(drawable);
    }

    public void setRightMenuIcon(int resId) {
        rightMenuIcon.setImageResource(resId);
    }

    /**
     * The listener is attached to the icon view itself, so taps elsewhere on the bar do not
     * trigger it.
     */
    public void setOnRightMenuClick(View.OnClickListener listener) {
        rightMenuIcon.setOnClickListener(listener);
    }

    public void setOnBackClick(View.OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

}
