// Stand-in for the UBC log SDK's on/off switch, which the host app implements.
package com.baidu.ubc;

public interface UbcSwitch {
    boolean isUbcEnabled();
}
