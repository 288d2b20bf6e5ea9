// Stand-in for the passport (sign-in) SDK's setting of an on/off setting.
package com.baidu.sapi2.utils.enums;

public enum Switch {
    ON, OFF
}
