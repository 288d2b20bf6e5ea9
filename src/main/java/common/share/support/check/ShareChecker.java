package common.share.support.check;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells the share panel how a share ends.
 */
public class ShareChecker {

    /**
     * True when a QQ or QZone share goes to the installed QQ app, which reports nothing back, so
     * the caller ends the share itself after a delay.
     */
    public static boolean shouldFinishAfterDelay(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
