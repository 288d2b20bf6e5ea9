/*
 * A one-field developer dialog prefilled with the bridge's current cuid; OK writes the trimmed
 * text back through devSetCuid. getInstance makes a new dialog each time.
 */
package com.baidu.drama.developer.widget.editor;

import android.content.Context;

import com.baidu.drama.developer.DebugManager;

/**
 * Edits the cuid the app sends with its requests.
 */
public class CuidEditor extends ValueEditor {

    private CuidEditor(Context context) {
        super(context);
    }

    public static CuidEditor getInstance(Context context) {
        return new CuidEditor(context);
    }

    @Override
    protected String getTitle() {
        return "CUID";
    }

    @Override
    protected String[] getHints() {
        return new String[]{"cuid"};
    }

    @Override
    protected String[] getValues() {
        return new String[]{DebugManager.getInstance().getBridge().getCuid()};
    }

    @Override
    protected void save(String[] values) {
        // No check here: an empty field reaches devSetCuid as an empty string.
        DebugManager.getInstance().getBridge().devSetCuid(values[0]);
    }
}
