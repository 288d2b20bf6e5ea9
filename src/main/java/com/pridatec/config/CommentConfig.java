package com.pridatec.config;

import com.baidu.hao123.framework.BaseApplication;
import com.pridatec.support.CommentPrefs;

/**
 * Settings of the comment module that the server may change: the source the comment lists are
 * opened with. init reads them once from the comment preferences.
 */
public class CommentConfig {

    private static final String KEY_SOURCE = "comment_source";

    private static String source;

    public static void init() {
        if (source == null) {
            // Defaults to the app's short name, e.g. "drama" for com.baidu.mv.drama.
            String packageName = BaseApplication.getInstance().getPackageName();
            String defaultSource = packageName.substring(packageName.lastIndexOf('.') + 1);
            source = CommentPrefs.getInstance().getString(KEY_SOURCE, defaultSource);
        }
    }

    /**
     * Null before init.
     */
    public static String getSource() {
        return source;
    }
}
