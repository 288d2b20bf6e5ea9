/*
 * A settings row with a title, a toggle switch and an optional bottom divider, read from the
 * SettingItemView styleable attributes. The title and divider are set at construction.
 * setSwitchChecked sets the switch state and installs both listeners, so a click anywhere in the
 * right-hand area toggles the switch. Each check change is then reported to the SwitchListener
 * together with itemPosition. Both constructors take an AttributeSet, so the row is built from XML
 * or with attributes supplied.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.layoutview.MRelativeLayout;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class SettingItemSwitchView extends MRelativeLayout<Void> {

    private SwitchListener switchListener;

    /**
     * Passed to every SwitchListener callback; nothing in this class assigns it, so it stays 0.
     */
    private int itemPosition = 0;


    @InjectView(R.id.left_text)
    TextView leftText;

    @InjectView(R.id.right_switch_layout)
    LinearLayout switchLayout;

    @InjectView(R.id.right_switch)
    ToggleButton switchToggle;

    @InjectView(R.id.bottom_line)
    View bottomLine;

    private String titleText;

    // 是否显示底部分割线
    private boolean bottomLineVisible;

    public SettingItemSwitchView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        initAttributes(attrs);
    }

    public SettingItemSwitchView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        initAttributes(attrs);
    }

    /**
     * A null AttributeSet skips all of this, leaving the title and divider as the layout defines
     * them. The divider defaults to shown when its attribute is absent. The TypedArray is recycled
     * before the views are updated, because the values have already been copied into fields.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta =
                    getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            titleText = ta.getString(R.styleable.SettingItemView_left_text);
            bottomLineVisible =
                    ta.getBoolean(R.styleable.SettingItemView_bottom_line, true);
            ta.recycle();

            setTextOrHide(leftText, titleText);
            bottomLine.setVisibility(!bottomLineVisible ? GONE : VISIBLE);
        }
    }

    /**
     * On the first call setChecked runs before any change listener exists, so the initial state is
     * not reported. On later calls the previous listener is still attached, so a changed state is
     * reported. Each call replaces both listeners.
     */
    public void setSwitchChecked(boolean isChecked) {
        switchToggle.setChecked(isChecked);
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // performClick toggles the ToggleButton, which fires the change listener installed
                // below.
                switchToggle.performClick();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XrayTraceInstrument.enterCompoundButtonOnCheckChanged(this, buttonView, isChecked);
                // The listener is read when the callback runs, so it may be set before or after
                // setSwitchChecked; if it is null, toggles are not reported.
                if (switchListener != null) {
                    if (isChecked) {
                        switchListener.onItemChecked(itemPosition);
                    } else {
                        switchListener.onItemUnchecked(itemPosition);
                    }
                }
                XrayTraceInstrument.exitCompoundButtonOnCheckChanged();
            }
        });
    }

    /**
     * Null or empty text sets the view GONE so the row collapses around it; otherwise the view is
     * shown with the text.
     */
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
        return R.layout.setting_item_switch_view;
    }

    @Override
    protected void bindData() {
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Receives the row's itemPosition on each toggle: onItemChecked when the switch turns on,
     * onItemUnchecked when it turns off.
     */
    public interface SwitchListener {
        void onItemChecked(int position);

        void onItemUnchecked(int position);
    }
}
