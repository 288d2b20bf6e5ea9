/*
 * A loading panel that switches between a progress spinner and an error message. Its child views
 * are bound in onFinishInflate, so the panel must be inflated from XML with those child ids.
 * Touching the error area calls the RetryListener only while retry is enabled. showError turns
 * retry on, and showErrorNoRetry turns it off and removes the text's drawables.
 */
package com.pridatec.imagechooser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mv.drama.R;

/**
 * @description: Loading layout
 */
public class LoadingLayout extends LinearLayout {
    private ProgressBar progressBar = null;
    private LinearLayout failLayout = null;
    private TextView failText = null;
    private RetryListener retryListener = null;
    /**
     * Set false only by showErrorNoRetry and restored by showError.
     */
    private boolean retryEnabled = true;

    public interface RetryListener {
        void onRetry();
    }

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so they are looked up here rather
        // than in the constructors.
        initView();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.loading_pb);
        failLayout = (LinearLayout) findViewById(R.id.loading_fail_layout);
        failLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed when retry is disabled.
                if (!retryEnabled) {
                    return false;
                }

                // Retry fires once, on the initial press. The remaining touch events are still
                // consumed while retry is enabled.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && retryListener != null) {
                    retryListener.onRetry();
                }
                return true;
            }
        });
        failText = (TextView) findViewById(R.id.loading_fail_tv);
    }

    public void showLoading(boolean loading) {
        if (loading) {
            setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
        } else {
            // This hides the whole panel, including any error that was showing.
            setVisibility(View.GONE);
        }
    }

    public void showError(CharSequence errInfo) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        failText.setText(errInfo);
        failText.setTextColor(getResources().getColor(android.R.color.black));
        if (!retryEnabled) {
            retryEnabled = true;
        }
    }

    public void showErrorNoRetry(CharSequence errInfo) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        failText.setText(errInfo);
        failText.setTextColor(getResources().getColor(android.R.color.background_dark));
        // This clears the drawables beside the text so the message no longer looks tappable.
        failText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// 去除可点击的icon
        retryEnabled = false;
    }
    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }
}
