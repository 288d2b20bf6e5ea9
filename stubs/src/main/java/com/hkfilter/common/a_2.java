// Stand-in for the device-hash filter SDK, under the name the app calls: hFilter hashes what it is
// given (upper-case MD5 of the inputs joined), with no device checks.
package com.hkfilter.common;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 bQF() {
        return INSTANCE;
    }

    public String hFilter(Context context, String app, String user, String option, String imei) {
        String joined = app + "|" + user + "|" + option + "|" + imei;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
