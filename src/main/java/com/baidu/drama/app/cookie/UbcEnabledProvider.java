/*
 * Reports UBC as switched on; isUbcEnabled is always true.
 */
package com.baidu.drama.app.cookie;

import com.baidu.ubc.UbcSwitch;

public class UbcEnabledProvider implements UbcSwitch {

    @Override
    public boolean isUbcEnabled() {
        return true;
    }
}
