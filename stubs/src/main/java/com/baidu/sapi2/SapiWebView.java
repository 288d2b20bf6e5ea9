// Stand-in for the passport (sign-in) SDK's login web page; only its page options are used here
// (the login page itself is PassportSDK's dialog).
package com.baidu.sapi2;

public final class SapiWebView {
    /** Page option: offer sign-in by phone number. */
    public static final String EXTRA_SUPPORT_PHONE = "supportPhone=1";

    private SapiWebView() {
    }
}
