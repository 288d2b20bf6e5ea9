// Stand-in for the mini-app engine's stoken result (com.baidu.swan, not served), under the name
// and field names the app uses: the stokens by product (elk), the result code (ecB) and message
// (elj), and the failure type (eli).
package com.baidu.swan.bdprivate.a;

import java.util.Map;

public class l {
    public Map<String, String> elk;
    public int ecB;
    public String elj;
    public String eli;

    /** Told how a stoken request went. */
    public interface a_2 {
        void onStart();

        void onFinish();

        /** Got the stokens. */
        void a(l result);

        /** Failed; result may be null. */
        void b(l result);
    }
}
