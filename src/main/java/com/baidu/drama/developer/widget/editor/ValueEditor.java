/*
 * Base of the developer editor dialogs. show builds one single-line EditText per hint in a
 * vertical layout, prefilled from getValues. On OK it collects the trimmed texts in the same
 * order, hands them to save and shows a toast with the title. Subclasses supply the title, hints,
 * values and the save step.
 */
package com.baidu.drama.developer.widget.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * A developer dialog that edits values in text fields and saves them on OK.
 */
abstract class ValueEditor {

    /**
     * Used both to build the views and dialog and to show the toast after saving.
     */
    protected final Context context;

    ValueEditor(Context context) {
        this.context = context;
    }

    protected abstract String getTitle();

    /**
     * Hints of the fields, one field each.
     */
    protected abstract String[] getHints();

    /**
     * Current values, in the order of the hints.
     */
    protected abstract String[] getValues();

    protected abstract void save(String[] values);

    public void show() {
        String[] hints = getHints();
        // values needs at least as many entries as hints, since field i reads values[i]; a shorter
        // array throws. A null entry shows an empty field.
        String[] values = getValues();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Final so the OK listener can read the fields after show has returned.
        final EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setSingleLine();
            fields[i].setHint(hints[i]);
            fields[i].setText(values[i]);
            layout.addView(fields[i]);
        }
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same length and order as the hints, so save reads a field by its hint's
                        // index.
                        String[] result = new String[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            // Trimmed, so an entry of only spaces reaches save as an empty string.
                            result[i] = fields[i].getText().toString().trim();
                        }
                        save(result);
                        // The toast appears after save returns, whatever save did with the values.
                        Toast.makeText(context, getTitle() + " saved", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
