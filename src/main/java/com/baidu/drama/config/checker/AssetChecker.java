/*
 * Verifies that each bundled tab-bar icon can be opened from the app's assets. When one cannot, it
 * records code -300 with that path.
 */
package com.baidu.drama.config.checker;

import android.content.Context;
import android.content.res.AssetManager;

public class AssetChecker extends CheckerResult {
    private Context mContext;
    private AssetManager mAssetManager;

    private static String[] tabIconPaths = new String[]{
            "main_tab_bar/tab_icon1.json",
            "main_tab_bar/tab_icon2.json",
            "main_tab_bar/tab_icon3.json",
            "main_tab_bar/tab_icon4.json",
    };

    public AssetChecker(Context context) {
        mContext = context;
        mAssetManager = mContext.getAssets();
    }

    @Override
    public void check() {
        for (String path : tabIconPaths) {
            try {
                // Opening and then closing the stream is enough to prove the asset exists. The
                // content is never parsed.
                mAssetManager.open(path).close();
            } catch (Exception e) {
                // The loop does not stop here, so a later missing icon replaces the path recorded
                // for an earlier one.
                setError(-300, path);
            }
        }
    }
}
