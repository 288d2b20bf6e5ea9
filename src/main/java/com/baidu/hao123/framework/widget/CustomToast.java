package com.baidu.hao123.framework.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast ToastUtil shows. It is always built on the application context, so a toast outlives
 * the activity that asked for it without holding it.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * A toast with the system's own look showing the text.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
