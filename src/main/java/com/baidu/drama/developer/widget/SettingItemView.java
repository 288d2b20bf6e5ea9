/*
 * Builds a settings row with a left label, a right hint, an arrow and a bottom line. The row is
 * inflated from an overridable layout and configured from the SettingItemView styleable
 * attributes. The label and hint are hidden when their attribute text is null or empty, while the
 * arrow and line default to shown. Afterwards, setRightHint forces the hint visible and writes any
 * text, and getRightHintValue reads back what is displayed.
 */
package com.baidu.drama.developer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mv.drama.R;

public class SettingItemView extends RelativeLayout {

    TextView leftText;
    TextView rightHintView;
    View rightArrow;
    View bottomLine;

    private String leftTextValue;
    private String rightHintText;
    private boolean rightArrowVisible;
    private boolean bottomLineVisible;

    public SettingItemView(Context context) {
        super(context);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Layout 布局文件ID，可由子类重写
     * 如果需要修改此View的背景色等，请改布局文件 view_setting_item.xml
     */
    protected int getLayoutResId() {
        return R.layout.view_setting_item;
    }

    private void initView(AttributeSet attrs) {
        // Called from the constructor, so a subclass override of getLayoutResId runs before the
        // subclass's own field initializers.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);

        leftText = (TextView) findViewById(R.id.left_text);
        rightHintView = (TextView) findViewById(R.id.right_hint);
        rightArrow = findViewById(R.id.right_arrow);
        bottomLine = findViewById(R.id.bottom_line);
        // attrs comes from the two attribute constructors, which are the only callers of this
        // method.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        leftTextValue = ta.getString(R.styleable.SettingItemView_left_text);
        rightHintText = ta.getString(R.styleable.SettingItemView_right_hint);
        // Both flags default to true, so an XML row without right_arrow or bottom_line shows them.
        rightArrowVisible = ta.getBoolean(R.styleable.SettingItemView_right_arrow, true);
        bottomLineVisible = ta.getBoolean(R.styleable.SettingItemView_bottom_line, true);
        // Every value is copied into a field before recycling, since the TypedArray cannot be read
        // afterwards.
        ta.recycle();

        setTextOrHide(leftText, leftTextValue);
        setTextOrHide(rightHintView, rightHintText);

        rightArrow.setVisibility(rightArrowVisible ? VISIBLE : GONE);
        bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);

    }

    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    public void setRightHint(String text) {
        // Unlike setTextOrHide, this makes a hint hidden by an empty attribute visible again, and
        // empty text leaves it visible but blank.
        if (rightHintView.getVisibility() == GONE) {
            rightHintView.setVisibility(VISIBLE);
        }
        rightHintView.setText(text);
    }

    public void setLeftText(String text) {
        // Keeps the stored value in step with what the label shows.
        leftTextValue = text;
        setTextOrHide(leftText, text);
    }

    public void setRightTextSingleLine(boolean singleLine) {
        rightHintView.setSingleLine(singleLine);
    }

    public String getRightHintValue() {
        // Reads the displayed text, so it reflects the latest setRightHint or else the attribute
        // value.
        return rightHintView.getText().toString();
    }
}
