// Stand-in for the passport (sign-in) SDK's result of a face check of a real-name account.
package com.baidu.sapi2.result;

public class RealNameFaceIDResult extends SapiResult {
    public String callBackKey;
}
