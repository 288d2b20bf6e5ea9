package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A number picker that reports changes with itself as NumberPickerView and gives the text shown
 * for its value.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        if (listener == null) {
            setOnValueChangedListener((OnValueChangeListener) null);
            return;
        }
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChanged(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    /**
     * The displayed text of the current value, or the value itself when no texts are set.
     */
    public String getContentByCurrValue() {
        String[] displayed = getDisplayedValues();
        int index = getValue() - getMinValue();
        if (displayed != null && index >= 0 && index < displayed.length) {
            return displayed[index];
        }
        return String.valueOf(getValue());
    }

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }
}
