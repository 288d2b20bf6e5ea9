// Stand-in for the mini-app engine's debug switch (com.baidu.swan, not served): off in this host.
package com.baidu.swan.apps;

public class DebugConfig {
    public static final boolean DEBUG = false;
}
