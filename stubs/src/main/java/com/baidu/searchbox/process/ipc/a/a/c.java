// Stand-in for the search-box process IPC activity session (com.baidu.searchbox.process.ipc, not
// served), under the name the app uses: starts activities for a result from its owner activity
// and hands the results to its listeners. The owner passes its onActivityResult on to it.
package com.baidu.searchbox.process.ipc.a.a;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final int REQUEST_CODE = 0x5e55;

    private final Activity owner;
    private final List<b> listeners = new ArrayList<>();

    public c(Activity owner) {
        this.owner = owner;
    }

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

    /** Hands a result to the listeners; a listener that used it is removed. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        boolean used = false;
        for (b listener : new ArrayList<>(listeners)) {
            if (listener.a(this, resultCode, data)) {
                listeners.remove(listener);
                used = true;
            }
        }
        return used;
    }
}
