// Stand-in for the passport (sign-in) SDK's result of the invoice title page: the chosen title.
package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

public class InvoiceBuildResult extends SapiResult {
    public Map<String, String> map = new HashMap<>();
}
