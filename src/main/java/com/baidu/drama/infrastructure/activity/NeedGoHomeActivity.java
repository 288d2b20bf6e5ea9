/*
 * Activity base whose finish() also starts a follow-up page after the current one closes: a back
 * scheme carried in the launching intent, or HomeActivity. navigateBackOrHome is public and static
 * and works on any Activity; it reads the intent, compares the activity with the registry's
 * current activity and picks the target from that.
 */
package com.baidu.drama.infrastructure.activity;

import android.app.Activity;
import android.content.Intent;

import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.scheme.BackSchemeInfo;
import com.baidu.drama.app.scheme.PendingSchemeManager;
import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.manager.PageNameAware;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public abstract class NeedGoHomeActivity extends BaseActivity {

    //finish()中回退
    @Override
    public void finish() {
        // super.finish() runs first; the navigation below still starts from this activity
        // afterwards.
        super.finish();
        navigateBackOrHome(this);
    }
 
    /**
     * 在 finish 中回退.
     * @param activity Activity
     */
    public static void navigateBackOrHome(Activity activity) {
        BackSchemeInfo backSchemeInfo = BackSchemeInfo.fromIntent(activity.getIntent());
        PageNameAware currentActivity = ActivityRegistry.getInstance().getCurrentActivity();
        // When this activity is the registry's current one, something is always started: the back
        // scheme if the intent has one, otherwise HomeActivity.
        if (currentActivity != null && currentActivity.equals(activity)) {
            if (backSchemeInfo != null) {
                backSchemeInfo.getScheme().launch(activity);
                // The pending scheme store is cleared after every back-scheme launch, in both
                // branches.
                PendingSchemeManager.getInstance().clear();
            } else {
                activity.startActivity(new Intent(activity, HomeActivity.class));
            }
            // Passing 0, 0 turns off the transition animation.
            activity.overridePendingTransition(0, 0);
        } else {
            // When another activity is current, only a back scheme whose type is not "push" is
            // launched; with no scheme or a push one, nothing starts.
            if (backSchemeInfo != null && !"push".equals(backSchemeInfo.getType())) {
                backSchemeInfo.getScheme().launch(activity);
                PendingSchemeManager.getInstance().clear();
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
