/*
 * Reuses LoadingView's cover layout but sets its animation child GONE and loads no animation or
 * background, so only the rest of the layout's content shows, centred in a vertical stack.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;

public class LoadingView2 extends MLinearLayout<Void> {


    public LoadingView2(Context mContext) {
        super(mContext);
    }

    public LoadingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_loadingview_cover;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // The child is found by id rather than injected; if the layout had no such id,
        // findViewById would return null and this call would throw.
        findViewById(R.id.loading_animation_view).setVisibility(GONE);
    }

    @Override
    protected void applyXmlAttributes(AttributeSet attrs, int defaultArrtibute) {
        super.applyXmlAttributes(attrs, defaultArrtibute);

    }

    @Override
    protected void bindData() {
    }

    @Override
    protected void init(Context mContext) {
        super.init(mContext);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
    }
}
