/*
 * Hosts a network diagnosis screen whose controls forward to DebugManager: two buttons send and
 * truncate the HTTP flow, and a switch turns on turbonet. The switch is first set from
 * isTurbonetEnabled and only then given this Activity as its listener, so the initial state raises
 * no callback. Turning the switch off is refused: onSwitchOff restores the manager's state and
 * shows a toast.
 */
package com.baidu.drama.developer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mv.drama.R;
import com.baidu.drama.developer.widget.SettingItemSwitchView;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 网络诊断页
 */
@Instrumented
public class NetworkActivity extends Activity implements SettingItemSwitchView.SwitchListener {
    private TextView titleText;
    private SettingItemSwitchView turbonetSwitch;
    private View sendHttpFlowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        turbonetSwitch = (SettingItemSwitchView) findViewById(R.id.turbonet);
        sendHttpFlowButton = findViewById(R.id.send_http_flow);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        titleText.setText("网络诊断工具");
        // Runs before setSwitchListener and before the check listener exists, so showing the
        // current state triggers neither enableTurbonet nor the toast.
        turbonetSwitch.setSwitchChecked(DebugManager.getInstance().isTurbonetEnabled());
        sendHttpFlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                //发送HttpFlow
                DebugManager.getInstance().sendHttpFlow();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        findViewById(R.id.truncate_http_flow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                DebugManager.getInstance().truncateHttpFlow();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // The view id comes back as the position argument, which both callbacks here ignore.
        turbonetSwitch.setSwitchListener(this, R.id.turbonet);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    public void onSwitchOn(int position) {
        // Every change to checked fires this, including a re-check caused by onSwitchOff below.
        DebugManager.getInstance().enableTurbonet();
    }

    @Override
    public void onSwitchOff(int position) {
        // By now the switch's check listener exists. If the manager reports turbonet enabled,
        // setting the switch back on fires onSwitchOn and calls enableTurbonet again; if it
        // reports disabled, the switch stays off and nothing fires.
        turbonetSwitch.setSwitchChecked(DebugManager.getInstance().isTurbonetEnabled());
        Toast.makeText(NetworkActivity.this, "TURBONET目前并不支持关闭", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
