// Stand-in for the search-box process IPC activity session (com.baidu.searchbox.process.ipc, not
// served), under the name the app uses: keeps listeners for results and starts activities for a
// result from its owner activity. The IPC SDK makes sessions; no activity here gives one.
package com.baidu.searchbox.process.ipc.a.a;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final int REQUEST_CODE = 0x5e55;

    private Activity owner;
    private final List<b> listeners = new ArrayList<>();

    /** Adds a listener for the next results. */
    public void a(b listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Starts intent for a result. */
    public void H(Intent intent) {
        owner.startActivityForResult(intent, REQUEST_CODE);
    }
}
