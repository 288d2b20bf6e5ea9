package common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Sizes of the screen and conversions between dp and pixels. A null context falls back to the
 * system resources.
 */
public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, e.g. 4dp at density 2.75 gives 11.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /**
     * Width of the area the app draws in, which leaves out system bars the system keeps to itself.
     */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Full width of the physical display, system bars included.
     */
    public static int getDisplayWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * Shows a drawable resource in the view, cropped around focusPoint (fractions of the image,
     * 0.5/0 keeps the top centre).
     */
    public static void setImage(Context context, SimpleDraweeView view, PointF focusPoint, int resId) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        hierarchy.setActualImageFocusPoint(focusPoint);
        view.setImageURI("res://" + context.getPackageName() + "/" + resId);
    }

    private static DisplayMetrics metrics(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics();
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = context == null ? null
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            metrics.setTo(metrics(context));
            return metrics;
        }
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        return metrics;
    }
}
