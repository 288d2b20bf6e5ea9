// Stand-in for the passport (sign-in) SDK's setting of the passport server environment.
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
