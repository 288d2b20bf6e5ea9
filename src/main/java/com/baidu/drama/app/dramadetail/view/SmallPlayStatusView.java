/*
 * Image view that shows the pause icon while playing and the play icon otherwise.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.baidu.mv.drama.R;

/**
 * 播放暂停图标
 */

public class SmallPlayStatusView extends AppCompatImageView {
    public SmallPlayStatusView(Context context) {
        this(context, null);
    }

    public SmallPlayStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallPlayStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the drawable from resources on every call, so each call replaces the image even when
     * the state is unchanged.
     */
    public void setPlaying(boolean isPlay) {
        if (isPlay) {
            setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
        } else {
            setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
        }
    }
}
