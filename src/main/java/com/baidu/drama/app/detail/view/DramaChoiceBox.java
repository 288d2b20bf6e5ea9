/*
 * A FrameLayout subclass whose two inflation constructors pass their arguments straight to
 * FrameLayout and add no behavior of their own.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DramaChoiceBox extends FrameLayout {

    public DramaChoiceBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DramaChoiceBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
