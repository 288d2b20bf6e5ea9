/*
 * Keeps at most one scheme to launch later; SchemeActivity queues back targets here, and
 * dispatchPending launches the stored scheme only while enabled.
 */
package com.baidu.drama.app.scheme;

import android.content.Context;

public class PendingSchemeManager {
    private static PendingSchemeManager instance = null;

    private SchemeBuilder pendingScheme = null;
    private boolean enabled = false;

    public static synchronized PendingSchemeManager getInstance() {
        if (instance == null) {
            instance = new PendingSchemeManager();
        }
        return instance;
    }

    public void setPendingScheme(SchemeBuilder pendingScheme) {
        this.pendingScheme = pendingScheme;
    }

    public void clear() {
        pendingScheme = null;
    }

    public void dispatchPending(Context ctx) {
        // While disabled the scheme is kept, so a dispatch after enable() can still launch it;
        // clearing afterwards stops a second launch.
        if (enabled && pendingScheme != null) {
            pendingScheme.launch(ctx);
            clear();
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
