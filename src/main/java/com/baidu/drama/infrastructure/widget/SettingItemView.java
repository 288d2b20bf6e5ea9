/*
 * A settings row with a title, a right-hand hint, a right arrow and a bottom divider, configured
 * from SettingItemView attributes at construction. Public setters then change the title, hint
 * text, hint colour, hint drawable and arrow. Any setter that writes to the hint makes it visible
 * again, even when the XML left the hint empty and therefore GONE. getRightTextView gives callers
 * direct access to the hint for anything the setters do not cover.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;

public class SettingItemView extends MRelativeLayout<Void> {
    @InjectView(R.id.left_text)
    TextView leftText;

    @InjectView(R.id.right_hint)
    TextView rightHint;

    @InjectView(R.id.right_arrow)
    View rightArrow;

    @InjectView(R.id.bottom_line)
    View bottomLine;

    private String titleText;

    private String rightHintText;

    // 是否显示右侧箭头
    private boolean rightArrowVisible;

    // 是否显示底部分割线
    private boolean bottomLineVisible;

    /**
     * This constructor skips initAttributes, so the title, hint, arrow and divider keep the
     * layout's defaults and the hint colour is not set here.
     */
    public SettingItemView(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    public SettingItemView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        initAttributes(attrs);
    }

    public SettingItemView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        initAttributes(attrs);
    }

    /**
     * The arrow and divider default to shown when their attributes are absent, and the hint colour
     * defaults to 0xff999999.
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray ta =
                getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        titleText = ta.getString(R.styleable.SettingItemView_left_text);
        rightHintText = ta.getString(R.styleable.SettingItemView_right_hint);
        rightArrowVisible =
                ta.getBoolean(R.styleable.SettingItemView_right_arrow, true);
        bottomLineVisible =
                ta.getBoolean(R.styleable.SettingItemView_bottom_line, true);
        // The alpha byte 0xff makes the default grey fully opaque.
        int textColor = ta.getColor(R.styleable.SettingItemView_right_hint_color,
                0xff999999);
        rightHint.setTextColor(textColor);
        // The colour is applied before recycle, because the TypedArray must not be read after it
        // is recycled; the later steps use only the copied fields.
        ta.recycle();

        setTextOrHide(leftText, titleText);
        setTextOrHide(rightHint, rightHintText);
        rightArrow.setVisibility(!rightArrowVisible ? GONE : VISIBLE);
        bottomLine.setVisibility(!bottomLineVisible ? GONE : VISIBLE);
    }

    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.setting_item_view;
    }

    /**
     * Forces the hint visible even when an empty hint attribute had hidden it; unlike
     * setTextOrHide, an empty string still leaves the view shown.
     */
    public void setRightHint(String hint) {
        if (rightHint.getVisibility() == GONE) {
            rightHint.setVisibility(VISIBLE);
        }
        rightHint.setText(hint);
    }

    /**
     * This too makes a hidden hint visible, so calling it with no text set shows an empty hint
     * view.
     */
    public void setRightColor(int color) {
        if (rightHint.getVisibility() == GONE) {
            rightHint.setVisibility(VISIBLE);
        }
        rightHint.setTextColor(color);
    }

    /**
     * Places the drawable to the left of the hint text at its intrinsic size; the top, right and
     * bottom compound drawables are cleared to null.
     */
    public void setRightDrawable(int resid) {
        if (rightHint.getVisibility() == GONE) {
            rightHint.setVisibility(VISIBLE);
        }
        rightHint.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(resid), null, null, null);
    }

    public TextView getRightTextView() {
        return rightHint;
    }

    /**
     * Also updates titleText and applies the same empty-means-GONE rule as at construction.
     */
    public void setLeftText(String title) {
        titleText = title;
        setTextOrHide(leftText, titleText);
    }

    public void setRightTextSingleLine(boolean isSingleLine) {
        rightHint.setSingleLine(isSingleLine);
    }


    /**
     * Returns whatever the hint currently displays, including text written by setRightHint.
     */
    public String getRightHintValue() {
        return rightHint.getText().toString();
    }

    /**
     * The field is kept in step with the view so both describe the current arrow state.
     */
    public void setRightArrow(boolean showRightArrow) {
        rightArrowVisible = showRightArrow;
        rightArrow.setVisibility(!rightArrowVisible ? GONE : VISIBLE);
    }


    @Override
    protected void bindData() {
    }
}
