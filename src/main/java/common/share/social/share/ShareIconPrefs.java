/*
 * Reads the saved share-panel icon list, or "" when none is stored.
 */
package common.share.social.share;

import com.baidu.hao123.framework.utils.PreferenceUtils;

public class ShareIconPrefs {
    public static String getIconList() {
        return PreferenceUtils.getString("pref_share_panel_icon_list", "");
    }
}
