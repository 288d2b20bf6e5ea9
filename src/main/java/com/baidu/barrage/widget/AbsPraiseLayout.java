package com.baidu.barrage.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.barrage.model.Barrage;

/**
 * A layer that shows the praise of a clicked barrage.
 */
public abstract class AbsPraiseLayout extends FrameLayout {

    public AbsPraiseLayout(Context context) {
        super(context);
    }

    public abstract void showPraise(Barrage barrage);
}
