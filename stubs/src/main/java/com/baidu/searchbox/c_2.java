// Stand-in for a search-box id helper (com.baidu.searchbox, not served), under the name the app
// calls it by: encodes a user id for sending, as the prefix followed by the id in URL-safe Base64.
package com.baidu.searchbox;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class c_2 {

    public static String aq(String uid, String prefix) {
        if (TextUtils.isEmpty(uid)) {
            return uid;
        }
        String encoded = Base64.encodeToString(uid.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return (prefix == null ? "" : prefix) + encoded;
    }
}
