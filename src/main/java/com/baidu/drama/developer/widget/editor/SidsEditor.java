/*
 * A one-field developer dialog prefilled with the bridge's current sids; OK writes the trimmed
 * text back through devSetSids. getInstance makes a new dialog each time.
 */
package com.baidu.drama.developer.widget.editor;

import android.content.Context;

import com.baidu.drama.developer.DebugManager;

/**
 * Edits the experiment ids (sids) of the developer session.
 */
public class SidsEditor extends ValueEditor {

    private SidsEditor(Context context) {
        super(context);
    }

    public static SidsEditor getInstance(Context context) {
        return new SidsEditor(context);
    }

    @Override
    protected String getTitle() {
        return "SIDS";
    }

    @Override
    protected String[] getHints() {
        return new String[]{"sids"};
    }

    @Override
    protected String[] getValues() {
        return new String[]{DebugManager.getInstance().getBridge().getSids()};
    }

    @Override
    protected void save(String[] values) {
        // No check here: an empty field reaches devSetSids as an empty string.
        DebugManager.getInstance().getBridge().devSetSids(values[0]);
    }
}
