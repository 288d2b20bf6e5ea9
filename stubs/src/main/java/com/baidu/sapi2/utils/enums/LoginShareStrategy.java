// Stand-in for the passport (sign-in) SDK's setting of how a sign-in is shared with the other apps of the maker.
package com.baidu.sapi2.utils.enums;

public enum LoginShareStrategy {
    SILENT
}
