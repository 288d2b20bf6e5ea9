/*
 * Reads the settings of the rotating comment strip from PreferenceUtils keys. Where a stored value
 * may be absent or out of range, it clamps it or falls back to a default. OutCommentLayout reads
 * the row count and the interval when it builds its rows.
 */
package com.pridatec.outcomment;

import com.baidu.hao123.framework.utils.PreferenceUtils;

public class OutCommentConfig {

    /**
     * The key holds the opposite flag, so both the getter and the setter negate it.
     */
    public static boolean isOutCommentShown() {
        return !PreferenceUtils.getBoolean("comment_out_comment_show_out");
    }

    public static void setOutCommentShown(boolean show) {
        PreferenceUtils.putBoolean("comment_out_comment_show_out", !show);
    }

    public static int getRowCount() {
        int count = PreferenceUtils.getInt("comment_out_comment_rows", 2);
        // A stored 0, a negative value or anything above 3 falls back to 2 rows.
        return count > 0 && count <= 3 ? count : 2;
    }

    public static int getPlayInterval() {
        // 2000 is the fallback when the key is unset, and the layout uses the value as a delay in
        // milliseconds.
        return PreferenceUtils.getInt("comment_out_play_internal", 2000);
    }

    public static boolean isButtonShown() {
        return PreferenceUtils.getBoolean("comment_out_btn_show", true);
    }

    public static String getOpenPicUrl() {
        return PreferenceUtils.getString("comment_out_btn_open_pic_url");
    }

    public static String getClosePicUrl() {
        return PreferenceUtils.getString("comment_out_btn_close_pic_url");
    }
}
