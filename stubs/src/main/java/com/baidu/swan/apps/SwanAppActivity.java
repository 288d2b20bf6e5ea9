// Stand-in for the mini-app engine's mini-app activity (com.baidu.swan, not served). The engine
// is not here, so it shows nothing and closes.
package com.baidu.swan.apps;

import android.os.Bundle;

public class SwanAppActivity extends SwanAppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
