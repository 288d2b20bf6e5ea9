// Stand-in for the passport (sign-in) SDK's result of the real-name verification page.
package com.baidu.sapi2.result;

public class AccountRealNameResult extends SapiResult {
    public boolean seniorRealNameSuc;
    public String callbackkey;
}
