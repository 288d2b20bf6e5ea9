// Stand-in for the mini-app engine's address picker (com.baidu.swan, not served), under the name
// the app uses.
package com.baidu.swan.bdprivate.b;

public class a_2 {

    /** Told the picked address id, or that none was picked. */
    public interface a_3 {
        void kf(String addressId);

        void bbj();
    }
}
