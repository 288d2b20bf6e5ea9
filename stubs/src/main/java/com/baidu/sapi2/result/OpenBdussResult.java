// Stand-in for the passport (sign-in) SDK's result of asking for the account's session as seen by
// another client (a mini app): its open session token and ids.
package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

public class OpenBdussResult extends SapiResult {
    public String bduss;
    public String displayname;
    public String flag;
    public String openBduss;
    public Map<String, String> tplStokenMap = new HashMap<>();
    public String uid;
    public String unionid;
}
