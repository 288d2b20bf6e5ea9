/*
 * Shows a modal, dimmed dialog with an image, an optional title and description, an optional
 * confirm button and a cancel button. A position code picks one of three layouts. The constructor
 * inflates the layout and binds the views. Callers then set texts through the chained setters, and
 * show() copies those texts into the views, hides any view whose text is empty and sizes the image
 * to the screen width before displaying. Either button reports to a PicDialogListener and then
 * dismisses the dialog.
 */
package com.baidu.drama.infrastructure.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

@Instrumented
public class PicDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView image;
    private LinearLayout textLayout;
    private TextView titleView;
    private TextView contentView;
    private Button okButton;
    private Button cancelButton;
    private CharSequence mTitle;
    private CharSequence description;
    private CharSequence okText;
    private PicDialogListener listener;
    /**
     * Image size as declared in the layout, read once in init before show() rewrites the params.
     * show() keeps the image's aspect from their ratio, so the layout must give the image fixed
     * dimensions rather than the negative match_parent or wrap_content constants.
     */
    private float imageWidth;
    private float imageHeight;
    private int position = 10; // 布局位置: 30居中靠右, 20右上, 其他底部

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PicDialog(Context context, PicDialogListener listener, int position) {
        super(context, R.style.PicDialog);
        this.mContext = context;
        // position must be assigned before init(), because init picks the content layout from it.
        this.position = position;
        init();
        // Clicks can only arrive after show, so assigning the listener after init leaves no window
        // in which a click finds it missing.
        this.listener = listener;
    }

    /**
     * The setters only store their value, and show() applies it on the next display, so they must
     * be called before show().
     */
    public PicDialog setTitleText(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    public PicDialog setDescription(CharSequence description) {
        this.description = description;
        return this;
    }

    public PicDialog setOkText(CharSequence text) {
        this.okText = text;
        return this;
    }

    /**
     * Runs once from the constructor and caches the view references that show() and onClick rely
     * on; each layout must contain every id looked up here.
     */
    private void init() {
        if (position == 30) {
            setContentView(R.layout.widget_pic_dialog_center_right);
        } else if (position == 20) {
            setContentView(R.layout.widget_pic_dialog_top_right);
        } else {
            setContentView(R.layout.widget_pic_dialog_bottom);
        }

        image = (SimpleDraweeView) findViewById(R.id.dialog_img);
        imageWidth = image.getLayoutParams().width;
        imageHeight = image.getLayoutParams().height;
        cancelButton = (Button) findViewById(R.id.cancel);
        textLayout = (LinearLayout) findViewById(R.id.txt_layout);
        titleView = (TextView) findViewById(R.id.txt_title);
        contentView = (TextView) findViewById(R.id.txt_content);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The window wraps its content and is centred with a 50% dim behind it. Assigning flags
        // replaces all existing window flags with FLAG_DIM_BEHIND alone.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.5f;
        wl.gravity = Gravity.CENTER;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wl);
    }

    public interface PicDialogListener {
        void onCancel();
        void onOk();
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Both buttons notify the listener first and dismiss afterwards, so the listener runs
        // while the dialog is still showing; with no listener, the dialog simply closes.
        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void show() {
        // Null or empty text hides the view with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(description)) {
            contentView.setText(description);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mTitle)) {
            titleView.setText(mTitle);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // 确定按钮
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        // All three branches set the image width to the screen width minus 84dp and scale the
        // height by the layout's height/width ratio. For example, on a 1080 px wide screen where
        // 84dp comes to 252 px, the width becomes 828 px, and an image declared as 300x150 gets a
        // height of 414. The branches differ only in the LayoutParams class they cast to, which
        // must match the parent type in each layout.
        if (position == 30) {
            // 居中
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            params.width = dm.widthPixels - UnitUtils.dip2px(mContext, 84);
            params.height = (int) ((imageHeight * 1.0f / imageWidth) * params.width);
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);

            // The text block takes the image's width so the title and description line up under
            // it.
            RelativeLayout.LayoutParams txt_params = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            txt_params.width = params.width;
            txt_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textLayout.setLayoutParams(txt_params);

        } else if (position == 20) {
            // 右上
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            params.width = dm.widthPixels - UnitUtils.dip2px(mContext, 84);
            params.height = (int) ((imageHeight * 1.0f / imageWidth) * params.width);
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);

            LinearLayout.LayoutParams txt_params = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            txt_params.width = params.width;
            txt_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textLayout.setLayoutParams(txt_params);
        } else {
            // 底部
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);

            params.width = dm.widthPixels - UnitUtils.dip2px(mContext, 84);
            params.height = (int) ((imageHeight * 1.0f / imageWidth) * params.width);
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);

            LinearLayout.LayoutParams txt_params = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            txt_params.width = params.width;
            txt_params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textLayout.setLayoutParams(txt_params);
        }

        try {
            // A BadTokenException is swallowed, so showing against a window that is no longer
            // valid does nothing and does not crash.
            super.show();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }
}
