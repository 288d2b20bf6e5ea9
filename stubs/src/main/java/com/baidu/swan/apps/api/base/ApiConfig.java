// Stand-in for the mini-app engine's API debug switch (com.baidu.swan, not served).
package com.baidu.swan.apps.api.base;

import com.baidu.swan.apps.DebugConfig;

public class ApiConfig {
    public static final boolean DEBUG = DebugConfig.DEBUG;
}
