// Stand-in for the passport (sign-in) SDK's signed-in account: its ids, name and session tokens.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String displayname;
    /** The session token. */
    public String bduss;
    public String ptoken;
    public String stoken;
}
