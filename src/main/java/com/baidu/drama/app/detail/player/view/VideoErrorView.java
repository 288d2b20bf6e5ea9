/*
 * A half-transparent black overlay with a restart button and a message line. The overlay inflates
 * its own layout into itself. A tap on the button reaches the OnRetryListener, if one is set,
 * unless DisplayUtils.isFastClick() filters it out. The setters change the text or size of the
 * message.
 */
package com.baidu.drama.app.detail.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

public class VideoErrorView extends LinearLayout {
    private TextView restartButton;
    private TextView restartMessageView;
    private OnRetryListener retryListener;

    public VideoErrorView(Context context) {
        this(context, null);
    }

    public VideoErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // set background
        setBackgroundResource(R.color.black_50);

        // init
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The layout is inflated with this view as its root, so its children are attached here and
        // the findViewById lookups below can find them.
        inflate(getContext(), R.layout.video_load_failed_layout, this);

        restartButton = findViewById(R.id.restart_button);
        restartMessageView = findViewById(R.id.restart_message);
        restartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that DisplayUtils.isFastClick() flags are dropped and never reach the
                // listener.
                if (DisplayUtils.isFastClick()) {
                    return;
                }
                // Until setRetryListener is called the listener is null, so taps that pass the
                // fast-click check do nothing.
                if (retryListener != null) {
                    retryListener.onRetryClick(v);
                }
            }
        });
    }

    public void setRestartMessage(String message) {
        restartMessageView.setText(message);
    }

    public void setRestartTextSize(float size) {
        restartMessageView.setTextSize(size);
    }

    public void setRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    public interface OnRetryListener {
        void onRetryClick(View v);
    }
}
