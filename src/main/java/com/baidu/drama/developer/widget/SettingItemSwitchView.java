/*
 * Builds a settings row with a text label, a toggle switch, an optional bottom line and up and
 * down arrows, inflated from an overridable layout. The label text and bottom-line visibility come
 * from the SettingItemView styleable attributes. Switch changes reach the SwitchListener only
 * after setSwitchChecked has run, because that call installs the check listener and makes the
 * whole switch area clickable; the listener itself can be set before or after. Arrow clicks go to
 * an OrderClickListener that starts as a no-op.
 */
package com.baidu.drama.developer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class SettingItemSwitchView extends RelativeLayout {

    private TextView leftText;
    private LinearLayout rightSwitchLayout;
    private ToggleButton rightSwitch;
    private View bottomLine;
    private View orderUpView;
    private View orderDownView;

    private String leftTextValue;
    private boolean bottomLineVisible;
    /**
     * Starts as a no-op so that arrow clicks before setOnOrderClickListener do nothing instead of
     * throwing.
     */
    private OrderClickListener orderClickListener = new OrderClickListener() {
        @Override
        public void onOrderUp(View v) {
        }

        @Override
        public void onOrderDown(View v) {
        }
    };

    public SettingItemSwitchView(Context context) {
        super(context);
        // With no attributes, the label and bottom line keep whatever the inflated layout defines.
        initView(null);
    }

    public SettingItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SettingItemSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // getLayoutResId runs from the constructor, so a subclass override sees its own fields
        // still uninitialized and must not depend on them.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        leftText = (TextView) findViewById(R.id.left_text);
        rightSwitchLayout = (LinearLayout) findViewById(R.id.right_switch_layout);
        rightSwitch = (ToggleButton) findViewById(R.id.right_switch);
        bottomLine = findViewById(R.id.bottom_line);
        orderUpView = findViewById(R.id.order_up);
        orderDownView = findViewById(R.id.order_down);

        if (null != attrs) {
            // Reads the SettingItemView styleable, sharing attribute names with that row. A
            // missing bottom_line defaults to shown, and a missing left_text hides the label.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            leftTextValue = ta.getString(R.styleable.SettingItemView_left_text);
            bottomLineVisible = ta.getBoolean(R.styleable.SettingItemView_bottom_line, true);
            // Recycled right after reading and before any value is used, since the TypedArray must
            // not be touched afterwards.
            ta.recycle();
            setTextOrHide(leftText, leftTextValue);
            bottomLine.setVisibility(bottomLineVisible ? VISIBLE : GONE);
        }

        // One listener serves both arrows and dispatches on the clicked view's id; any other id is
        // ignored.
        OnClickListener onArrowClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                int id = v.getId();
                if (id == R.id.order_up) {
                    orderClickListener.onOrderUp(v);
                } else if (id == R.id.order_down) {
                    orderClickListener.onOrderDown(v);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        };

        orderDownView.setOnClickListener(onArrowClickListener);
        orderUpView.setOnClickListener(onArrowClickListener);
    }

    private SwitchListener switchListener;
    /**
     * Passed back to the SwitchListener. Callers supply a view id here, and it stays 0 until
     * setSwitchListener is called.
     */
    private int switchPosition = 0;

    public void setSwitchListener(SwitchListener listener, int viewId) {
        // The field is read when the check changes rather than captured, so a listener set after
        // setSwitchChecked still receives callbacks.
        switchListener = listener;
        switchPosition = viewId;
    }

    public void setSwitchChecked(boolean checked) {
        // On the first call no check listener exists yet, so nothing is reported. On later calls,
        // the listener installed earlier fires if the state actually changes.
        rightSwitch.setChecked(checked);

        // A click anywhere in the switch area toggles the button through performClick, which then
        // passes through the check listener below.
        rightSwitchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                rightSwitch.performClick();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        // Replaced on every call. Until the first call, user toggles change the button but reach
        // no SwitchListener.
        rightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XrayTraceInstrument.enterCompoundButtonOnCheckChanged(this, buttonView, isChecked);
                // With no listener set, changes are dropped silently.
                if (switchListener != null) {
                    if (isChecked == true) {
                        switchListener.onSwitchOn(switchPosition);
                    } else {
                        switchListener.onSwitchOff(switchPosition);
                    }
                }
                XrayTraceInstrument.exitCompoundButtonOnCheckChanged();
            }
        });
    }

    public void setOnOrderClickListener(final OrderClickListener listener) {
        // Must be non-null, because the arrow handler calls it without a check.
        orderClickListener = listener;
    }

    public void setLeftText(String text) {
        setTextOrHide(leftText, text);
    }

    private void setTextOrHide(TextView textView, String text) {
        // Null and empty strings both hide the view rather than show blank text.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Layout 布局文件ID，可由子类重写
     * 如果需要修改此View的背景色等，请改布局文件 view_setting_item_switch.xml
     */
    protected int getLayoutResId() {
        return R.layout.view_setting_item_switch;
    }

    public interface SwitchListener {
        void onSwitchOn(int viewId);

        void onSwitchOff(int viewId);

    }

    public interface OrderClickListener {
        void onOrderUp(View v);

        void onOrderDown(View v);
    }
}
