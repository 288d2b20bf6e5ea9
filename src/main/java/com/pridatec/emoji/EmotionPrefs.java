/*
 * Saves and loads one emoji string per logged-in user in a private preferences file, keyed by the
 * encoded display name.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.hao123.framework.utils.EncodeUtils;
import com.pridatec.api.LoginChecker;

public class EmotionPrefs {

    private static SharedPreferences mSharedPreferences;

    /**
     * The file is opened once and cached, so the name suffix from the first call is used for every
     * later call; both callers here pass "_emotion_icon".
     */
    private static SharedPreferences getEmotionPreferences(Context context, String emoji_icon) {

        if (mSharedPreferences == null) {
            synchronized (EmotionPrefs.class) {
                if (mSharedPreferences == null) {
                    mSharedPreferences = context.getSharedPreferences(context.getPackageName() + emoji_icon, Context.MODE_PRIVATE);
                }
            }
        }
        return mSharedPreferences;
    }

    public static void saveEmotionString(Context context, String emotionString) {
        // Empty strings and logged-out users write nothing; commit writes synchronously.
        if (TextUtils.isEmpty(emotionString) || !LoginChecker.isLogin()) {
            return;
        }

        String loginName = EncodeUtils.encode(LoginChecker.getDisplayName());
        EmotionPrefs.getEmotionPreferences(context, "_emotion_icon").edit().putString("emotion_string_" + loginName, emotionString).commit();
    }

    public static String loadEmotionString(Context context) {
        // Returns an empty string when logged out, or when nothing is stored for this user.
        if (!LoginChecker.isLogin()) {
            return "";
        }
        String loginName = EncodeUtils.encode(LoginChecker.getDisplayName());
        return EmotionPrefs.getEmotionPreferences(context, "_emotion_icon").getString("emotion_string_" + loginName, "");
    }
}
