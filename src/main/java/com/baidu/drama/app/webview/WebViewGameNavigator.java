/*
 * A compact horizontal bar holding a back button and a close button, inflated from its own layout
 * with its own background. Owners hand click handlers to the two buttons through the setters, and
 * the bar sizes itself regardless of what its parent offers.
 */
package com.baidu.drama.app.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

/**
 * 游戏WEB页面使用的导航栏
 */
public class WebViewGameNavigator extends LinearLayout{

    private View backButton;
    private View closeButton;

    public WebViewGameNavigator(Context context) {
        super(context);
        initialize(context);
    }

    public WebViewGameNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WebViewGameNavigator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * All three constructors run this, so the child views exist before any setter is called. The
     * layout must contain both ids, or the setters would dereference null.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_game_navigator, this);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_game_navigator);

        backButton = findViewById(R.id.game_navigator_back);
        closeButton = findViewById(R.id.game_navigator_close);
    }

    /**
     * Ignores the parent's measure specs and forces an exact size of 75 by 28 dp, converted by
     * dip2px. Layout params set on this view therefore cannot resize it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(UnitUtils.dip2px(getContext(), 75), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(UnitUtils.dip2px(getContext(), 28), MeasureSpec.EXACTLY));
    }

    public void setBackOnClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
