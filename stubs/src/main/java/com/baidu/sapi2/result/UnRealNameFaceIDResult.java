// Stand-in for the passport (sign-in) SDK's result of a face check of an account without real name.
package com.baidu.sapi2.result;

public class UnRealNameFaceIDResult extends SapiResult {
    public String registerResult;
}
