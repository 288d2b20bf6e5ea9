/*
 * Registers the MineActivity screen under the deep-link host "author" and path "/other", adding
 * only trace enter and exit hooks around window-focus changes.
 */
package com.baidu.drama.app.my;

import com.baidu.drama.route.DeepLinkRoute;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@DeepLinkRoute(host = "author", path = "/other")
public class OtherActivity extends MineActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
