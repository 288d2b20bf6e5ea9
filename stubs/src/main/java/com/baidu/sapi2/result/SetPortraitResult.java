// Stand-in for the passport (sign-in) SDK's result of an avatar upload.
package com.baidu.sapi2.result;

public class SetPortraitResult extends SapiResult {
}
