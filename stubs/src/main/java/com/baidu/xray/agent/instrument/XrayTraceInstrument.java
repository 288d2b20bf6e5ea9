// Stand-in for the Xray APM SDK's UI trace hooks. The enter/exit calls only mark where a trace
// would start and end, so they do nothing; addTextChangedListener does the call it wraps.
package com.baidu.xray.agent.instrument;

import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public final class XrayTraceInstrument {

    private XrayTraceInstrument() {
    }

    public static void addTextChangedListener(TextView textView, TextWatcher watcher) {
        textView.addTextChangedListener(watcher);
    }

    public static void enterActivityLifecycleMethod(Object activity, String method) {
    }

    public static void exitActivityLifecycleMethod(Object activity, String method) {
    }

    public static void enterFragmentLifecycleMethod(Object fragment, String method) {
    }

    public static void exitFragmentLifecycleMethod(Object fragment, String method) {
    }

    public static void enterViewOnClick(Object listener, View view) {
    }

    public static void exitViewOnClick() {
    }

    public static void enterAdapterViewOnItemClick(Object listener, AdapterView<?> parent, View view,
            int position, long id) {
    }

    public static void exitAdapterViewOnItemClick() {
    }

    public static void enterCompoundButtonOnCheckChanged(Object listener, CompoundButton button,
            boolean checked) {
    }

    public static void exitCompoundButtonOnCheckChanged() {
    }

    public static void enterOnKeyDown(Object target, int keyCode, KeyEvent event) {
    }

    public static void exitOnKeyDown() {
    }

    public static void enterOnWindowFocusChanged(Object target, boolean hasFocus) {
    }

    public static void exitOnWindowFocusChanged(Object target) {
    }

    public static void enterSeekBarOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public static void exitSeekBarOnProgressChanged() {
    }

    public static void enterSeekBarOnStartTrackingTouch(SeekBar seekBar) {
    }

    public static void exitSeekBarOnStartTrackingTouch() {
    }

    public static void enterSeekBarOnStopTrackingTouch(SeekBar seekBar) {
    }

    public static void exitSeekBarOnStopTrackingTouch() {
    }
}
