// Stand-in for the search-box process IPC agent activity (com.baidu.searchbox.process.ipc, not
// served): hosts one delegation, and when it closes hands the delegation's result to the caller's
// callback.
package com.baidu.searchbox.process.ipc.agent.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.searchbox.process.ipc.a.a.a_2;
import com.baidu.searchbox.process.ipc.a.b_2;
import com.baidu.searchbox.process.ipc.a.c;

public class MainProcessDelegateActivity extends Activity {
    private a_2 delegation;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(c.EXTRA_DELEGATION);
        try {
            delegation = (a_2) Class.forName(name).newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            finish();
            return;
        }
        if (delegation.run(this, getIntent().getBundleExtra(c.EXTRA_PARAMS))) {
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (delegation != null && !delegation.isFinished()) {
            delegation.onAttachedToWindow();
        }
    }

    @Override
    public void finish() {
        deliver();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        deliver();
        super.onDestroy();
    }

    private void deliver() {
        if (delivered) {
            return;
        }
        delivered = true;
        com.baidu.searchbox.process.ipc.a.a_2 callback = c.takeCallback(getIntent().getIntExtra(c.EXTRA_TOKEN, 0));
        if (callback != null) {
            boolean ok = delegation != null && delegation.isFinished();
            callback.a(new b_2(ok, delegation == null ? null : delegation.cLb));
        }
    }
}
