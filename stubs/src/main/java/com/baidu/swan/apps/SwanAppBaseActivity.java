// Stand-in for the mini-app engine's base activity (com.baidu.swan, not served): a plain activity.
package com.baidu.swan.apps;

import android.app.Activity;

public class SwanAppBaseActivity extends Activity {
}
