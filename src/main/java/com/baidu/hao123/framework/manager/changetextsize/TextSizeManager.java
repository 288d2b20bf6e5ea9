package com.baidu.hao123.framework.manager.changetextsize;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The user's text size level, which MTextViews with a size row apply, and the activities that
 * take part in it (those whose shouldAdjustTextSize is true).
 */
public final class TextSizeManager {

    /**
     * The levels, in the column order of TextSizeConfig.SIZE_ARRAYS.
     */
    public enum TextSizeLevel {
        SMALL, NORMAL, BIG, LARGE
    }

    /** Preference holding the ordinal of the chosen level. */
    private static final String PREF_LEVEL = "text_size_level";

    private static final TextSizeManager INSTANCE = new TextSizeManager();

    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    private TextSizeManager() {
    }

    public static TextSizeManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        unregister(activity);
        activities.add(new WeakReference<>(activity));
    }

    public void unregister(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity item = activities.get(i).get();
            if (item == null || item == activity) {
                activities.remove(i);
            }
        }
    }

    /**
     * The saved level, NORMAL when none was chosen.
     */
    public TextSizeLevel getTextSizeLevel(Context context) {
        int ordinal = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_LEVEL, TextSizeLevel.NORMAL.ordinal());
        TextSizeLevel[] levels = TextSizeLevel.values();
        return ordinal >= 0 && ordinal < levels.length ? levels[ordinal] : TextSizeLevel.NORMAL;
    }
}
