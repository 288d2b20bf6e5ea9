// Stand-in for the mini-app engine's toast (com.baidu.swan, not served): a short system toast.
package com.baidu.swan.apps.res.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class SwanToast {
    private final Context context;
    private final CharSequence text;

    private SwanToast(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
    }

    public static SwanToast makeText(Context context, CharSequence text) {
        return new SwanToast(context, text);
    }

    public static SwanToast makeText(Context context, int textRes) {
        return new SwanToast(context, context.getText(textRes));
    }

    public void showToast() {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
