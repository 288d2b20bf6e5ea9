// Stand-in for the search-box process IPC delegation (com.baidu.searchbox.process.ipc, not served),
// under the name and member names the app uses: a piece of work run inside a host activity of the
// main process, with the params it got (cLa) and the result it leaves (cLb).
package com.baidu.searchbox.process.ipc.a.a;

import android.app.Activity;
import android.os.Bundle;

public abstract class a_2 {
    /** The params the caller sent. */
    public Bundle cLa = new Bundle();
    /** The result handed back to the caller. */
    public final Bundle cLb = new Bundle();
    private Activity host;
    private boolean finished;

    /** Runs the work; true when it is done at once, false when it ends later through finish(). */
    protected abstract boolean ZA();

    /** The activity the delegation runs in, or null when it runs without one. */
    public Activity apV() {
        return host;
    }

    /** Called once the host activity's window is shown. */
    public void onAttachedToWindow() {
    }

    /** Ends the delegation: its result goes back and the host activity closes. */
    public void finish() {
        finished = true;
        if (host != null && !host.isFinishing()) {
            host.finish();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /** Gives the delegation its host and params and runs it; true when it finished at once. */
    public boolean run(Activity host, Bundle params) {
        this.host = host;
        this.cLa = params == null ? new Bundle() : params;
        if (ZA()) {
            finished = true;
        }
        return finished;
    }
}
