/*
 * Modal loading indicator: a 50dp LoadingPlaceholderView, started at construction, sits in a
 * wrap-content window centred on screen, with the content behind it dimmed to half. show() makes
 * the view visible. Dismissal, including a touch outside the dialog, hides the view and calls
 * destory on it.
 */
package com.baidu.drama.app.swan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import common.ui.widget.LoadingPlaceholderView;

public class LoadingDialog extends Dialog implements DialogInterface.OnDismissListener {

    private Context mContext;
    private LoadingPlaceholderView loadingView;

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        loadingView = new LoadingPlaceholderView(mContext);
        loadingView.startLoading();

        // dip2px converts 50dp into device pixels, so the spinner keeps a consistent on-screen
        // size across screen densities.
        int size = DisplayUtils.dip2px(mContext, 50f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setContentView(loadingView, layoutParams);

        setOnDismissListener(this);
        setCanceledOnTouchOutside(true);
        final Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.trans_bg);
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadingView.setVisibility(View.GONE);
        loadingView.destory();
    }

    @Override
    public void show() {
        // If the window token is no longer valid, super.show() throws BadTokenException. The
        // exception is swallowed, so the dialog stays hidden and the caller sees no error.
        try {
            super.show();
            loadingView.setVisibility(View.VISIBLE);
        } catch (WindowManager.BadTokenException e) {

        }
    }

}
