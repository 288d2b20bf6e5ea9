/*
 * Keeps comment-feature settings in a named preference store through BasePrefs, reached via a
 * lazily created singleton. Most getters cache the stored value in a static wrapper field that is
 * null until the first read; after that, only setHasUsedPicture and incrementOpenCount update a
 * cache. Class initialization writes two input hints under consecutive keys, and
 * nextInputLabelIndex with getCommentInputLabel rotates through them. getReportReasons builds an
 * ordered map from reason code to label, taken from stored JSON or from resources.
 */
package com.pridatec.support;

import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.mv.drama.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存评论信息
 */
public class CommentPrefs extends BasePrefs {

    /**
     * Key prefix for the input hints; the index is appended, as in "comment_input_prefix0".
     */
    private static String commentInputPrefix = "comment_input_prefix";

    private static String reportSwitchKey = "report_switch";

    private static String reportReasonKey = "report_reason";

    private static String reportToastContent = "report_toast_content";

    private static String commentGodJumpUrl = "comment_god_jump_url";

    private static String inputType = "input";

    /**
     * The nullable wrapper fields are caches, where null means storage has not been read yet.
     * Later changes to storage made by other code are not seen through the caching getters.
     */
    private static Integer imageGuideTipsCount;

    private static Boolean hasUsedPicture;

    private static Map<String, String> reportReasons;

    private static Integer openCount;

    /**
     * Position in the hint rotation. An index with no stored hint falls back to the generic label.
     */
    public static int inputLabelIndex = 0;

    public static int inputLabelCount = 2;

    private static Boolean reportSwitch;

    private static Boolean hasShownDeleteGuide;

    private static Boolean deleteGuideSwitch;

    static {
        // Overwrites both hint keys each time the class is initialized. This depends on
        // commentInputPrefix being set first, which holds because static initializers run in text
        // order. Placed above that field, the block would write keys starting with "null".
        CommentPrefs.getInstance().putString(commentInputPrefix + 0, BaseApplication.getInstance().getResources().getString(R.string.comment_input_label1));
        CommentPrefs.getInstance().putString(commentInputPrefix + 1, BaseApplication.getInstance().getResources().getString(R.string.comment_input_label2));
    }

    private CommentPrefs() {
        super("com.baidu.mv.drama.comment.prefs");
    }


    /**
     * The holder class is loaded, and the single instance built, on the first getInstance call,
     * using JVM class initialization instead of explicit locking.
     */
    private static final class InstanceHolder {
        private final static CommentPrefs INSTANCE = new CommentPrefs();
    }


    public static CommentPrefs getInstance() {
        return CommentPrefs.InstanceHolder.INSTANCE;
    }


    public static void setHasUsedPicture() {
        hasUsedPicture = true;
        getInstance().putBoolean("has_used_picture", hasUsedPicture);
    }

    public static boolean hasUsedPicture() {
        if (hasUsedPicture == null) {
            hasUsedPicture = getInstance().getBoolean("has_used_picture", false);
        }
        return hasUsedPicture;
    }

    public static void incrementOpenCount() {
        if (openCount == null) {
            openCount = getInstance().getInt("open_count", 0);
        }
        // The stored count is loaded first, so the increment continues from the persisted value
        // rather than from zero.
        openCount++;
        getInstance().putInt("open_count", openCount);
    }

    public static int getOpenCount() {
        if (openCount == null) {
            openCount = getInstance().getInt("open_count", 0);
        }
        return openCount;
    }

    public static void grantSdcardAuthority() {
        getInstance().putBoolean("sdcard_authority", true);
    }

    /**
     * Not cached; each call reads storage.
     */
    public static boolean hasSdcardAuthority() {
        return getInstance().getBoolean("sdcard_authority", false);
    }

    public static String getCommentGodJumpUrl() {
        return getInstance().getString(commentGodJumpUrl, "");
    }

    public static String getImageAuthorityMsg() {
        return getInstance().getString("image_authority_msg", "授权后才可以使用图片评论");
    }

    public static int getImageGuideTipsCount() {
        if (imageGuideTipsCount == null) {
            imageGuideTipsCount = getInstance().getInt("image_guide_tips_n", 2);
        }
        return imageGuideTipsCount;
    }

    public static Map<String, String> getReportReasons() {
        if (CommentPrefs.reportReasons == null) {
            CommentPrefs.reportReasons = new LinkedHashMap<String, String>();
            // The map is built once and then cached, even if parsing fails part way.
            String json = getInstance().getString(CommentPrefs.reportReasonKey, "");

            // With no stored JSON, six default reasons are filled in from resources, keyed by
            // their code strings, in display order.
            if (TextUtils.isEmpty(json)) {
                Resources resources = BaseApplication.getInstance().getResources();
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_erotic_vulgarity), resources.getString(R.string.erotic_vulgarity));
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_fraud_deceive), resources.getString(R.string.fraud_deceive));
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_marketing_advertising), resources.getString(R.string.marketing_advertising));
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_reactionary_violation), resources.getString(R.string.reactionary_violation));
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_abuse_attack), resources.getString(R.string.abuse_attack));
                CommentPrefs.reportReasons.put(resources.getString(R.string.code_other), resources.getString(R.string.other));
                return CommentPrefs.reportReasons;
            }
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                // Expects an array such as [{"int":3,"txt":"Spam"}], which gives key "3" and value
                // "Spam". A missing "int" yields key "0". A repeated code replaces the label but
                // keeps its first position.
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    final String value = jsonObject.optString("txt");
                    final String key = String.valueOf(jsonObject.optInt("int"));
                    CommentPrefs.reportReasons.put(key, value);
                }
            } catch (JSONException e) {
                // Entries parsed before the error stay in the cached map.
                e.printStackTrace();
            }
        }
        // Callers receive the cached map itself, so any change they make is visible to later
        // callers.
        return CommentPrefs.reportReasons;
    }

    public static void nextInputLabelIndex() {
        // Wraps to 0 at the last index or beyond; with inputLabelCount 2 the index runs 0, 1, 0,
        // 1.
        inputLabelIndex = (inputLabelIndex >= (inputLabelCount - 1)) ? 0 : (inputLabelIndex + 1);
    }

    public static String getCommentInputLabel() {
        return getInstance().getString(commentInputPrefix + inputLabelIndex, BaseApplication.getInstance().getResources().getString(R.string.comment_input_label));
    }

    public static boolean isDeleteGuideSwitch() {
        if (deleteGuideSwitch == null) {
            deleteGuideSwitch = getInstance().getBoolean("delete_guide_switch", false);
        }
        return deleteGuideSwitch;
    }

    public static boolean hasShownDeleteGuide() {
        if (hasShownDeleteGuide == null) {
            hasShownDeleteGuide = getInstance().getBoolean("has_shown_delete_guide", false);
        }
        return hasShownDeleteGuide;
    }

    public static String getReportToastContent() {
        return getInstance().getString(CommentPrefs.reportToastContent, BaseApplication.getInstance().getResources().getString(R.string.report_success_toast));
    }

    public static boolean isReportSwitch() {
        if (CommentPrefs.reportSwitch == null) {
            // Reporting defaults to on when nothing is stored.
            CommentPrefs.reportSwitch = getInstance().getBoolean(CommentPrefs.reportSwitchKey, true);
        }
        return CommentPrefs.reportSwitch;
    }
}
