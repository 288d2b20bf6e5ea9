/*
 * Shows three wheel pickers for year, month and day, and rejects any date later than today.
 * onCreate binds the views and calls initData, which captures today's date as the upper limit and
 * starts the pickers on it. Changing the year or month reaches onValueChanged, which rebuilds the
 * day picker's range whenever the month length changes. The confirm button checks the picked date
 * against the captured limit. It then hands the listener two formatted strings and closes, or
 * shows a toast and stays open.
 */
package com.baidu.drama.infrastructure.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.haokan.timeformat.TimeUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.Calendar;

@Instrumented
public class DatePickDialog extends Dialog implements View.OnClickListener, NumberPickerView.OnValueChangedListener {

    private Context mContext;

    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;

    /**
     * Built once with labels in the form number plus unit suffix. Index i is shown for picker
     * value minValue + i.
     */
    private String[] years;
    private String[] months;
    private String[] days;

    /**
     * The date captured when the dialog was created, used as the latest date that can be selected.
     * It is not refreshed if the dialog stays open past midnight.
     */
    private int maxYear;
    private int maxMonth;
    private int maxDay;

    private Button negButton, posButton;

    private DateSelectListener dateSelectListener;

    public interface DateSelectListener {
        public void onDateSelected(String dateString, String dateValue);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    /**
     * The pickers and buttons exist only after onCreate runs, which happens when the dialog is
     * first shown.
     */
    public DatePickDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_date_pick_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        yearPicker = (NumberPickerView) findViewById(R.id.date_picker_year);
        monthPicker = (NumberPickerView) findViewById(R.id.date_picker_month);
        dayPicker = (NumberPickerView) findViewById(R.id.date_picker_day);

        negButton = (Button) findViewById(R.id.btn_neg);
        posButton = (Button) findViewById(R.id.btn_pos);

        negButton.setOnClickListener(this);
        posButton.setOnClickListener(this);

        // The day picker gets no listener, because changing the day never changes any other
        // picker's range.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);

        initData();
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        switch (view.getId()) {
            case R.id.btn_neg:
                dismiss();
                break;
            case R.id.btn_pos:
                if (dateSelectListener != null) {
                    int year = yearPicker.getValue();
                    int month = monthPicker.getValue();
                    int day = dayPicker.getValue();
                    // The date is accepted if its year is earlier than maxYear, or it is in the
                    // same year with an earlier month, or it is in the same month with a day up to
                    // maxDay. So today passes and tomorrow fails.
                    if (year < maxYear || (year == maxYear && month < maxMonth) || (year == maxYear && month == maxMonth && day <= maxDay)) {
                    } else {
                        ToastUtil.showResource(R.string.birth_not_later_today);
                        break;
                    }
                    // For year 2001, month 3 and day 7 this passes "2001-03-07" as the display
                    // string and "20010307" as the compact value.
                    dateSelectListener.onDateSelected(year + "-" + twoDigits(month) + "-" + twoDigits(day), year + twoDigits(month) + twoDigits(day));
                    dismiss();
                }
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onValueChanged(NumberPickerView picker, int oldVal, int newVal) {
        if (picker == null) {
            return;
        }
        if (picker == yearPicker) {
            updateDayRange(oldVal, newVal);
        } else if (picker == monthPicker) {
            int yearValue = yearPicker.getValue();
            adjustDayPicker(yearValue, yearValue, oldVal, newVal);
        }
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        fillDisplayValues();

        maxYear = calendar.get(Calendar.YEAR);
        // The range 1901 to 2100 spans 200 values, which matches the 200 year labels, so
        // setupPicker's length check passes.
        setupPicker(yearPicker, maxYear, 1901, 2100, years);

        // Calendar.MONTH counts from zero, so 1 is added to match the picker's range of 1 to 12.
        maxMonth = calendar.get(Calendar.MONTH) + 1;
        setupPicker(monthPicker, maxMonth, 1, 12, months);

        // The day picker starts with the current month's bound, because initData places the month
        // picker on the current month.
        int lastDayOfMonth = TimeUtils.lastDayOfMonth(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1));
        maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        setupPicker(dayPicker, maxDay, 1, lastDayOfMonth, days);
    }

    /**
     * 填充予显示值。
     */
    private void fillDisplayValues() {
        // The null checks mean a second call keeps the existing arrays instead of rebuilding them.
        if (years == null) {
            years = new String[200];
            for (int i = 0; i < 200; i++) {
                years[i] = String.valueOf(1901 + i) + "年";
            }
        }
        if (months == null) {
            months = new String[12];
            for (int i = 0; i < 12; i++) {
                months[i] = String.valueOf(i + 1) + "月";
            }
        }
        if (days == null) {
            days = new String[31];
            for (int i = 0; i < 31; i++) {
                days[i] = String.valueOf(i + 1) + "日";
            }
        }
    }

    /**
     * 设置选择器。
     *
     * @param picker            选择器。
     * @param value             当前值。
     * @param minValue          最小值。
     * @param newMaxValue       新最大值。
     * @param newDisplayedVales 新展示值列表。
     */
    private void setupPicker(NumberPickerView picker, int value, int minValue, int newMaxValue, String[] newDisplayedVales) {
        if (newDisplayedVales == null) {
            throw new IllegalArgumentException("newDisplayedVales should not be null.");
        }
        if (newDisplayedVales.length == 0) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be 0.");
        }
        // Spans are inclusive: a range of 1 to 30 gives 30. The 31 day labels therefore fit any
        // day range up to 31.
        int newSpan = newMaxValue - minValue + 1;
        if (newDisplayedVales.length < newSpan) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be less than newSpan.");
        }
        int oldMinValue = picker.getMinValue();
        int oldSpan = picker.getMaxValue() - oldMinValue + 1;
        picker.getValue();
        picker.setMinValue(minValue);
        // When the range grows, the longer label list is set before the larger maximum. When it
        // shrinks, the maximum is lowered first and the labels are set after.
        if (newSpan > oldSpan) {
            picker.setDisplayedValues(newDisplayedVales);
            picker.setMaxValue(newMaxValue);
        } else {
            picker.setMaxValue(newMaxValue);
            picker.setDisplayedValues(newDisplayedVales);
        }
        // The value is set last, once the new range is in place. Callers clamp it so it falls
        // inside that range.
        picker.setValue(value);
    }

    /**
     * 更新日的选择范围。
     *
     * @param oldYear 原年份。
     * @param newYear 当前年份。
     */
    private void updateDayRange(int oldYear, int newYear) {
        int monthValue = monthPicker.getValue();
        int dayValue = dayPicker.getValue();
        // Only the year changed, so the old and new bounds use the same month. The day picker is
        // rebuilt only when these two bounds differ.
        int oldMonthOfDays = TimeUtils.lastDayOfMonth(oldYear, monthValue);
        int monthOfDays = TimeUtils.lastDayOfMonth(newYear, monthValue);
        if (oldMonthOfDays != monthOfDays) {
            // If day 31 is selected and the new bound is 30, the day becomes 30. A day inside the
            // new bound is kept.
            int clampedDay = dayValue <= monthOfDays ? dayValue : monthOfDays;
            setupPicker(dayPicker, clampedDay, 1, monthOfDays, days);
        }
    }

    /**
     * 更新日的选择范围。
     *
     * @param oldYear  原年份。
     * @param newYear  当前年份。
     * @param oldMonth 原月份。
     * @param newMonth 当前月份。
     */
    private void adjustDayPicker(int oldYear, int newYear, int oldMonth, int newMonth) {
        // Works like updateDayRange but compares bounds across both month and year, keeping the
        // selected day unless it falls past the new month's last day.
        int dayValue = dayPicker.getValue();
        int oldDaysOfMonth = TimeUtils.lastDayOfMonth(oldYear, oldMonth);
        int newDaysOfMonth = TimeUtils.lastDayOfMonth(newYear, newMonth);
        if (oldDaysOfMonth != newDaysOfMonth) {
            int clampedDay = (dayValue <= newDaysOfMonth) ? dayValue : newDaysOfMonth;
            setupPicker(dayPicker, clampedDay, 1, newDaysOfMonth, days);
        }
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12". Only values from 1 to 31 reach this
     * method.
     */
    private String twoDigits(int n) {
        if (n < 10) {
            return "0" + n;
        }
        return "" + n;
    }
}
