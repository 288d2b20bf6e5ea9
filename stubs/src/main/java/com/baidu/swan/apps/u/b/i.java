// Stand-in for the mini-app engine's share host (com.baidu.swan, not served), under the names the
// app implements.
package com.baidu.swan.apps.u.b;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public interface i {

    /** Told how a share ended. */
    interface a_2 {
        /** Shared. */
        void YC();

        /** Not shared. */
        void aJt();
    }

    void a(Context context, JSONObject params, a_2 callback);

    void a(Context context, String url, Uri uri);
}
