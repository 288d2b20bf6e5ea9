// Stand-in for the search-box process IPC result listener (com.baidu.searchbox.process.ipc, not
// served), under the name the app uses: told the result of an activity a session started.
package com.baidu.searchbox.process.ipc.a.a;

import android.content.Intent;

public interface b {
    /** True when the listener used the result. */
    boolean a(c session, int resultCode, Intent data);
}
