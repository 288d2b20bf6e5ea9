/*
 * Supplies a linear layout whose content is inflated from the widget_markview layout resource; it
 * binds no data and adds no behaviour of its own to the base class's init and ready hooks.
 */
package com.baidu.drama.app.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.hao123.framework.widget.layoutview.MLinearLayout;
import com.baidu.mv.drama.R;

/**
 * Linear layout inflated from widget_markview.
 */
public class MarkView extends MLinearLayout<Void> {
    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkView(Context context) {
        super(context);
    }

    @Override
    protected void onInitView() {
        super.onInitView();

    }

    @Override
    protected void bindData() {
    }

    @Override
    protected int getLayoutResId() {
        // The base class inflates this resource id, so changing the markup means editing that
        // layout file.
        return R.layout.widget_markview;
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();

    }
}
