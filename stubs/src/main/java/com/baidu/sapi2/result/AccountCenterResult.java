// Stand-in for the passport (sign-in) SDK's result of the account center page.
package com.baidu.sapi2.result;

public class AccountCenterResult extends SapiResult {
}
