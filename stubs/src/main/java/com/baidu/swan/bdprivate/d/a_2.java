// Stand-in for the mini-app engine's invoice picker (com.baidu.swan, not served), under the name
// the app uses.
package com.baidu.swan.bdprivate.d;

public class a_2 {

    /** Told the picked invoice id and its type, or that none was picked. */
    public interface a_3 {
        void bY(String invoiceId, String type);

        void bbj();
    }
}
