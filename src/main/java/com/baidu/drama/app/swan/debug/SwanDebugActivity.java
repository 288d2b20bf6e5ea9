/*
 * Debug screen that inflates swan_debug_layout, looks up three text views and sends their clicks
 * to one shared onClick handler. Each lifecycle and click method is wrapped in matching
 * XrayTraceInstrument enter and exit calls so the tracing agent records its span. Code added to
 * these methods belongs between each pair so it stays inside the traced span.
 */
package com.baidu.drama.app.swan.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.mv.drama.R;
import com.baidu.swan.facade.b.b;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class SwanDebugActivity extends BaseActivity implements View.OnClickListener {
    private TextView runtimeView;
    private TextView swanYxView;
    private TextView swanDemoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swan_debug_layout);
        runtimeView = (TextView) findViewById(R.id.rl_runtime);
        swanYxView = (TextView) findViewById(R.id.rl_swan_yx);
        swanDemoView = (TextView) findViewById(R.id.rl_swan_demo);
        // The activity is the listener for all three views, so onClick must tell them apart by
        // view id.
        swanDemoView.setOnClickListener(this);
        swanYxView.setOnClickListener(this);
        runtimeView.setOnClickListener(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        // The runtime and demo ids both end in the same b.uf call, and other ids take no action.
        switch (view.getId()) {
            case R.id.rl_runtime:
                b.uf("");
                break;
            case R.id.rl_swan_demo:
                b.uf("");
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
