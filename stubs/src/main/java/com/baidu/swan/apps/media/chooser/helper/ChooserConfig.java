// Stand-in for the mini-app engine's media chooser settings (com.baidu.swan, not served): the
// mode, the limit and the items of the current choice, and how it ends.
package com.baidu.swan.apps.media.chooser.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.swan.apps.media.chooser.model.MediaModel;

import java.util.ArrayList;

public class ChooserConfig {
    /** "single" allows one type of media only; any other mode allows both. */
    public static String mMode = "single";
    public static int maxSelectedCount = 9;
    public static boolean compressed = true;
    public static String swanAppId;
    public static String swanTmpPath;
    private static final ArrayList<MediaModel> MEDIA_MODELS = new ArrayList<>();

    /** The items offered for choosing. */
    public static ArrayList<MediaModel> getMediaModels() {
        return MEDIA_MODELS;
    }

    /**
     * Whether model can't be picked now: the selection is full, or in single mode it is of
     * another type than what is picked. A picked item is never disabled.
     */
    public static boolean isSelectDisabled(String mode, MediaModel model) {
        if (model == null || SelectedMediaManager.isSelected(model)) {
            return false;
        }
        int count = SelectedMediaManager.getSelectedCount();
        if (count >= maxSelectedCount) {
            return true;
        }
        return count > 0 && TextUtils.equals(mode, "single")
                && !TextUtils.equals(SelectedMediaManager.getSelectedType(), model.getType());
    }

    public static void showMaxSelectedToast(String mode) {
        android.content.Context context = com.baidu.searchbox.d.a.a_2.getAppContext();
        if (context != null) {
            Toast.makeText(context, "max " + maxSelectedCount, Toast.LENGTH_SHORT).show();
        }
    }

    /** Ends the choice: the activity returns the result extras and closes. */
    public static void completeSelection(Activity activity, Bundle result) {
        Intent data = new Intent();
        if (result != null) {
            data.putExtras(result);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
