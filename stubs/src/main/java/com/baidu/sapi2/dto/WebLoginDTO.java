// Stand-in for the passport (sign-in) SDK's request of a sign-in through its login views.
package com.baidu.sapi2.dto;

import java.util.ArrayList;
import java.util.List;

public class WebLoginDTO {
    /** Options of the login page, such as SapiWebView.EXTRA_SUPPORT_PHONE. */
    public List<String> extraParams = new ArrayList<>();
}
