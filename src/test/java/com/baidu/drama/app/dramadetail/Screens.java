package com.baidu.drama.app.dramadetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.testing.FakeApiServer;

import java.util.ArrayList;
import java.util.List;

/** Finds what a screen shows, as a user reads it: text on views that are shown. */
public final class Screens {

    private Screens() {
    }

    /** The shown text views under root whose text is this text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Waits until the text is shown under root, and returns its view. */
    public static TextView shown(View root, String text) {
        FakeApiServer.await(() -> !texts(root, text).isEmpty());
        return texts(root, text).get(0);
    }

    /** The list row that holds this view. */
    public static View row(View child) {
        View row = child;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row that holds this view. */
    public static void tapRow(View child) {
        row(child).performClick();
    }
}
