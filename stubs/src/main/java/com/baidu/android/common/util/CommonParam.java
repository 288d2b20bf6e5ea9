// Stand-in for the Baidu common-params SDK's device id (CUID): the upper-case MD5 of the device's
// ANDROID_ID, or of a random id kept in the app's preferences when the device gives none.
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public final class CommonParam {

    private CommonParam() {
    }

    public static String getCUID(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(androidId)) {
            SharedPreferences prefs = context.getSharedPreferences("common_param", Context.MODE_PRIVATE);
            androidId = prefs.getString("device_id", null);
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", androidId).apply();
            }
        }
        return md5(androidId);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
