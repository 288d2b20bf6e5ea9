/*
 * Entry screen for bddrama links: each new or repeated intent is routed through SchemeBuilder, and
 * HomeActivity is opened when routing fails unless the intent says it came from home. A link's
 * back target is held until the next resume, then queued in PendingSchemeManager; a resume with
 * nothing held finishes the activity.
 */
package com.baidu.drama.app.scheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.privacy.PrivacyHelper;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.manager.PageNameAware;
import com.baidu.mv.drama.R;

public class SchemeActivity extends BaseActivity implements PageInfoProvider {
    private Uri uri;
    boolean inHome = false;
    /**
     * Set from each routed link's back parameter and consumed, then cleared, by the next onResume.
     */
    private BackSchemeInfo pendingBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SchemeBuilder reads this manager's enabled state to tell clipboard opens from link opens
        // when logging the visit.
        ClipboardSchemeManager.getInstance().disable();
        setContentView(R.layout.activity_push);
    }

    @Override
    protected void processIntent(Intent intent) {
        super.processIntent(intent);

        // While the privacy dialog is showing, the link is dropped and the activity closes without
        // routing.
        if (PrivacyHelper.Companion.getInstance().isDialogShowing()) {
            finish();
        } else {
            PrivacyHelper.Companion.getInstance().registerCallbacks();
            inHome = intent.getBooleanExtra("inhome", false);
            if (!handleSchemeIntent() && !inHome) {
                Intent homeIntent = new Intent(this, HomeActivity.class);
                overridePendingTransition(0, 0);
                startActivity(homeIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because handleSchemeIntent reads getIntent(), not the argument
        // passed to processIntent.
        setIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingBack == null) {
            finish();
        } else {
            PageNameAware activity = ActivityRegistry.getInstance().getCurrentActivity();
            // If this activity is still on top the back scheme is always queued; if another screen
            // is current, a back of type "push" is skipped.
            if (activity != null && activity.equals(this)) {
                PendingSchemeManager.getInstance().setPendingScheme(pendingBack.getScheme());
            } else {
                if (!"push".equals(pendingBack.getType())) {
                    PendingSchemeManager.getInstance().setPendingScheme(pendingBack.getScheme());
                }
            }
            pendingBack = null;
        }
    }

    private boolean handleSchemeIntent() {
        Intent intent = getIntent();
        SchemeBuilder scheme;
        if (intent != null && "bddrama".equals(intent.getScheme())) {
            uri = intent.getData();
            if (uri != null) {
                scheme = new SchemeBuilder(uri, this);
                pendingBack = scheme.getBackInfo();
                boolean result = scheme.launch(this);
                // Any older pending scheme is discarded once this link has been routed, whatever
                // the result.
                PendingSchemeManager.getInstance().clear();
                return result;
            }
        }
        return false;
    }


}
