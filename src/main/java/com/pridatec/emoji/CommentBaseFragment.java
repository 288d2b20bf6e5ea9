/*
 * Base fragment that copies its argument bundle into fragmentArgs during onCreate, with the body
 * wrapped in trace enter and exit calls.
 */
package com.pridatec.emoji;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class CommentBaseFragment extends Fragment {

    /**
     * Null until onCreate runs, and still null afterwards when no arguments were set.
     */
    protected Bundle fragmentArgs;

    public CommentBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        fragmentArgs = getArguments();
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

}
