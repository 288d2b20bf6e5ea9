/*
 * Builds and shows the push-permission guide dialog from an inflated layout whose title,
 * description, button and notice texts are set through chained setters before show(). The button
 * opens the system notification settings and marks the static subscribeClicked flag. The close
 * icon cancels the dialog, finishes the host when it is an Activity, and shows a toast. Both
 * clicks send a "1207" click log, which casts the context to PageInfoProvider, so the context must
 * implement it.
 */
package com.baidu.drama.app.push.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.util.sp.PreferenceUtils;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.push.callback.PushDialogChecker;
import com.baidu.drama.app.push.config.PushGuideConfig;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 推送弹窗
 */
@Instrumented
public class PushDialog implements View.OnClickListener {

    /**
     * Set to true when the subscribe button is clicked; the hosting activity reads it on resume to
     * decide whether to log the permission status.
     */
    public static boolean subscribeClicked = false;

    private Context mContext;

    private TextView mTitle;

    private TextView describeText;

    private TextView buttonText;

    private TextView noticeText;

    private ImageView closeButton;

    private View rootView;

    /**
     * Created only in show(), so it is null until then.
     */
    private AlertDialog dialog;


    /**
     * Wires both clickable views to this object, so every click is routed through onClick by view
     * id.
     */
    public PushDialog(Context context) {
        mContext = context;
        rootView = LayoutInflater.from(mContext).inflate(R.layout.push_guide_dialog, null);
        mTitle = rootView.findViewById(R.id.push_dialog_title);
        describeText = rootView.findViewById(R.id.push_dialog_describe);
        buttonText = rootView.findViewById(R.id.push_dialog_button);
        closeButton = rootView.findViewById(R.id.push_dialog_close);
        noticeText = rootView.findViewById(R.id.button_notice);
        buttonText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * An empty or null title keeps whatever text the layout already holds; setDescribe and
     * setButtonText follow the same rule.
     */
    public PushDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        return this;
    }

    public PushDialog setDescribe(String describe) {
        if (!TextUtils.isEmpty(describe)) {
            describeText.setText(describe);
        }
        return this;
    }

    public PushDialog setButtonText(String button) {
        if (!TextUtils.isEmpty(button)) {
            buttonText.setText(button);
        }
        return this;
    }

    /**
     * Unlike the other setters, an empty notice hides the notice view instead of keeping the
     * layout text.
     */
    public PushDialog setNoticeText(String notice) {
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(notice);
        } else {
            noticeText.setVisibility(View.GONE);
        }
        return this;
    }

    public AlertDialog show() {
        // Not cancelable, so the back key does not dismiss the dialog; only the close icon or the
        // host closes it.
        dialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .create();
        dialog.show();
        // Records in preferences that the guide dialog has been shown at least once.
        PreferenceUtils.setBoolean("push_dialog_shown", true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // 设置背景色透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is replaced after show() because AlertDialog installs its own layout
        // when it is first shown; set earlier, it would be overwritten.
        window.setContentView(rootView);

        return dialog;
    }

    /**
     * Reports false before show() has created the dialog.
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Cancelling also finishes the context when it is an Activity, so closing the dialog ends its
     * hosting screen.
     */
    public void cancel() {

        dialog.cancel();
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        switch (view.getId()) {
            case R.id.push_dialog_button:
                // The flag is set after opening settings, so the host's next onResume (on
                // returning from settings) sees it.
                PushDialogChecker.openNotificationSetting(mContext);
                subscribeClicked = true;
                // ubc
                LogEventBuilder.create((PageInfoProvider) mContext)
                        .asClick()
                        .withValue("go_subscribe")
                        .send("1207");
                break;
            case R.id.push_dialog_close:
                cancel();
                // 弹窗关闭toast
                if (!TextUtils.isEmpty(PushGuideConfig.getCloseToast())) {
                    ToastUtil.showText(PushGuideConfig.getCloseToast());
                } else {
                    ToastUtil.showResource(R.string.close_push_dialog);
                }
                // ubc
                LogEventBuilder.create((PageInfoProvider) mContext)
                        .asClick()
                        .withValue("follow_pop_close")
                        .send("1207");
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }
}
