// Stand-in for the passport (sign-in) SDK's result of a sign-in through its login views.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
}
