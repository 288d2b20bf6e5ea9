/*
 * Byte encoder for the b interface. c returns src unchanged when either argument is null or the
 * algorithm has no case, and "BASE64" yields standard Base64 without line breaks.
 */
package com.baidu.drama.app.swan.encoding;

import android.util.Base64;

import com.baidu.swan.d.e;
import com.baidu.swan.games.n.b.b;

public class DataEncoder implements b {
    @Override
    public byte[] c(String algorithm, byte[] src) {
        if (algorithm == null || src == null) {
            return src;
        }
        switch (algorithm) {
            case "":
                return e.toMd5(src, false).getBytes();
            case "BASE64":
                return Base64.encode(src, Base64.NO_WRAP);
            default:
                return src;
        }
    }
}
