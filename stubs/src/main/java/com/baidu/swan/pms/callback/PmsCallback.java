// Stand-in for the mini-app package manager's callback (com.baidu.swan.pms, not served).
package com.baidu.swan.pms.callback;

public interface PmsCallback {
    /** Whether the package may be updated now. */
    boolean isUpdatable(String packageName);
}
