// Stand-in for the passport (sign-in) SDK's result of asking for the product tokens (stoken) of
// the signed-in account.
package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

public class GetTplStokenResult extends SapiResult {
    /** Why the request failed. */
    public enum FailureType {
        BDUSS_EXPIRED
    }

    public Map<String, String> tplStokenMap = new HashMap<>();
    public FailureType failureType;
}
