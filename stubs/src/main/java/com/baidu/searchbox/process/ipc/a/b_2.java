// Stand-in for the search-box process IPC result (com.baidu.searchbox.process.ipc, not served),
// under the name and member names the app uses.
package com.baidu.searchbox.process.ipc.a;

import android.os.Bundle;

public class b_2 {
    private final boolean ok;
    /** The result the delegation left. */
    public final Bundle cLb;

    public b_2(boolean ok, Bundle result) {
        this.ok = ok;
        this.cLb = result == null ? new Bundle() : result;
    }

    /** Whether the delegation ran to its end. */
    public boolean apU() {
        return ok;
    }
}
