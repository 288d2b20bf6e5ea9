// Stand-in for the passport (sign-in) SDK's result of the address book page: the chosen address.
package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

public class AddressManageResult extends SapiResult {
    public Map<String, String> map = new HashMap<>();
}
