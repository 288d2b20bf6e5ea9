// Stand-in for the passport (sign-in) SDK's result of asking for the signed-in account's profile.
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    public String portrait;
    public String secureMobile;
    public String secureEmail;
}
