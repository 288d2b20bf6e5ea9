// Stand-in for the mini-app engine's media selection (com.baidu.swan, not served): the items the
// user picked, in the order picked.
package com.baidu.swan.apps.media.chooser.helper;

import com.baidu.swan.apps.media.chooser.model.MediaModel;

import java.util.ArrayList;

public class SelectedMediaManager {
    private static final ArrayList<MediaModel> SELECTED = new ArrayList<>();

    public static ArrayList<MediaModel> getSelectedList() {
        return SELECTED;
    }

    public static int getSelectedCount() {
        return SELECTED.size();
    }

    public static boolean isSelected(MediaModel model) {
        return model != null && SELECTED.contains(model);
    }

    public static boolean hasSelected(MediaModel model) {
        return isSelected(model);
    }

    /** The item's place in the selection, or -1. */
    public static int indexOf(MediaModel model) {
        return SELECTED.indexOf(model);
    }

    public static void addSelected(MediaModel model) {
        if (model != null && !SELECTED.contains(model)) {
            SELECTED.add(model);
        }
    }

    public static void removeSelected(MediaModel model) {
        SELECTED.remove(model);
    }

    /** The type of the first selected item, or null when none is selected. */
    public static String getSelectedType() {
        return SELECTED.isEmpty() ? null : SELECTED.get(0).getType();
    }

    /** Moves the item at from to to. */
    public static void move(int from, int to) {
        if (from < 0 || to < 0 || from >= SELECTED.size() || to >= SELECTED.size()) {
            return;
        }
        SELECTED.add(to, SELECTED.remove(from));
    }
}
