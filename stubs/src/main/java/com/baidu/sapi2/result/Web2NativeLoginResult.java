// Stand-in for the passport (sign-in) SDK's result of turning the web sign-in into the app's.
package com.baidu.sapi2.result;

public class Web2NativeLoginResult extends SapiResult {
}
