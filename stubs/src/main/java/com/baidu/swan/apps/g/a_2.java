// Stand-in for the mini-app engine's code scan callback (com.baidu.swan, not served), under the
// name the app uses: told the scanned text, its barcode format and its charset.
package com.baidu.swan.apps.g;

public interface a_2 {
    void onSuccess(String result, String format, String charset);
}
