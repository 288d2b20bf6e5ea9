// Stand-in for the mini-app engine's digest helper (com.baidu.swan, not served), under the name
// the app calls it by.
package com.baidu.swan.d;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class e {

    /** The MD5 of data in hex, upper or lower case. */
    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
