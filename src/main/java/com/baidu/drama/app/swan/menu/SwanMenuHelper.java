/*
 * Edits a list of menu items in place, using ids read from the launch extras, and turns clicks on
 * item 101 into favorite add or cancel requests. The constructor fills the remove and add id sets
 * once. The hooks e, f and g each store the list they receive in menuItems, and then relabel item
 * 101, append items for the add ids, or strip items in the remove set. The click hook a handles
 * only id 101. The asynchronous favorite callbacks relabel item 101 on whatever list menuItems
 * last held; before any hook runs, menuItems is null and that refresh does nothing.
 */
package com.baidu.drama.app.swan.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.baidu.mv.drama.R;
import com.baidu.swan.apps.at.al;
import com.baidu.swan.apps.DebugConfig;
import com.baidu.swan.apps.database.favorite.a_2;
import com.baidu.swan.apps.favordata.SwanFavorItemData;
import com.baidu.swan.apps.favordata.b_2;
import com.baidu.swan.apps.runtime.d;
import com.baidu.swan.apps.runtime.e;
import com.baidu.swan.apps.res.widget.toast.SwanToast;
import com.baidu.swan.menu.i;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwanMenuHelper implements com.baidu.swan.menu.b {

    private static final boolean DEBUG = DebugConfig.DEBUG;

    /**
     * Last list handed to e, f or g, read later by the favorite callbacks; null until one of those
     * hooks runs.
     */
    private List<i> menuItems;
    /**
     * Ids whose items removeMenuItems strips; only a non-null value for the id matters, not its
     * text.
     */
    private SparseArray<String> removeMenuIds;
    /**
     * Ids to append; each value holds the id as text, which addMenuItems parses back with
     * Integer.valueOf.
     */
    private SparseArray<String> addMenuIds;

    public SwanMenuHelper() {
        // Both sets are created before any early return below, so the menu hooks always find
        // non-null sets.
        Bundle bundle = d.aUi().aUe().aUq().aJX();

        removeMenuIds = new SparseArray<>();
        // Id 38 is in the remove set in every case, even when the extras carry no menuParams.
        removeMenuIds.put(38, "attention");
        addMenuIds = new SparseArray<>();
        if (bundle == null) {
            return;
        }

        String extra = bundle.getString("extraData");
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        try {
            // Expected shape, e.g. {"menuParams":{"remove":[9],"add":[41,101]}}, which gives
            // remove ids {38, 9} and add ids {41, 101}; a repeated id lands on the same key.
            JSONObject jsonObject = new JSONObject(extra);
            JSONObject menuParams = jsonObject.optJSONObject("menuParams");
            if (menuParams == null) {
                return;
            }

            JSONArray removeJsonArray = menuParams.optJSONArray("remove");
            JSONArray addJsonArray = menuParams.optJSONArray("add");

            if (removeJsonArray != null && removeJsonArray.length() > 0) {
                for (int i = 0; i < removeJsonArray.length(); i++) {
                    // getInt throws JSONException on a non-numeric entry; the catch keeps the ids
                    // parsed before it and skips the rest, including the whole add array when the
                    // failure is in remove.
                    int id = removeJsonArray.getInt(i);
                    removeMenuIds.put(id, String.valueOf(id));
                }
            }
            if (addJsonArray != null && addJsonArray.length() > 0) {
                for (int i = 0; i < addJsonArray.length(); i++) {
                    int id = addJsonArray.getInt(i);
                    addMenuIds.put(id, String.valueOf(id));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e(int index, List<i> items) {
        // Each hook edits the passed list in place: e relabels item 101, f appends items and g
        // removes them.
        this.menuItems = items;
        updateFavoriteItem(items);
    }

    @Override
    public void f(int index, List<i> items) {
        this.menuItems = items;
        addMenuItems(items);
    }

    @Override
    public void g(int currentIndex, List<i> items) {
        this.menuItems = items;
        removeMenuItems(items);
    }

    @Override
    public boolean a(i item) {
        boolean isIntercept = false;
        // Only id 101 is consumed here and reported as intercepted; every other item returns
        // false.
        if (item.getItemId() == 101) {
            onFavoriteClicked();
            isIntercept = true;
        }
        return isIntercept;
    }

    /**
     * 删除个别ID的menu
     */
    private void removeMenuItems(List<i> items) {
        // Nothing is removed when al.baa() is true or the list is null or empty.
        if (al.baa() || items == null || items.size() <= 0) {
            return;
        }

        if (removeMenuIds == null || removeMenuIds.size() <= 0) {
            return;
        }

        // Matches are collected first and dropped in one removeAll, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<i> removeItems = new ArrayList<>();

        for (i item : items) {
            if (removeMenuIds.get(item.getItemId()) != null) {
                removeItems.add(item);
            }
        }

        if (removeItems.size() > 0) {
            items.removeAll(removeItems);
        }
    }

    /**
     * 添加指定ID的menu
     */
    private void addMenuItems(List<i> items) {
        // An empty list gets nothing added, so at least one existing item is needed before ids are
        // appended.
        if (al.baa() || items == null || items.size() <= 0) {
            return;
        }

        if (addMenuIds == null || addMenuIds.size() <= 0) {
            return;
        }


        // SparseArray walks its keys in ascending order, so add ids [101, 41] append 41 and then
        // 101 at the end of the list; ids without a case below are ignored.
        for (int i = 0; i < addMenuIds.size(); i++) {
            int menuId = Integer.valueOf(addMenuIds.valueAt(i));
            if (DEBUG) {
                Log.d("VeloceHostImpl", "addMenuId: " + menuId);
            }
            switch (menuId) {
                case 41:
                    //  更多游戏
                    items.add(new i(menuId,
                            R.string.aiapp_menu_text_gamecenter_entrance,
                            R.drawable.aiapp_menu_item_go_gamecenter_selector,
                            true));
                    break;
                case 37:
                    //  权限管理
                    items.add(new i(menuId,
                            R.string.aiapp_menu_authority_management,
                            R.drawable.aiapp_menu_item_ai_apps_authority_management,
                            true));
                    break;
                case 42:
                    //  重启
                    items.add(new i(menuId,
                            R.string.aiapp_menu_game_restart,
                            R.drawable.aiapp_menu_item_go_gamecenter_selector,
                            true));
                    break;
                case 43:
                    items.add(new i(43,
                            R.string.aiapp_menu_apply_guarantee,
                            R.drawable.aiapp_menu_item_apply_guarantee_selector,
                            true));
                    break;
                case 101:
                    //  收藏
                    items.add(new i(101,
                            R.string.aiapp_menu_text_add_page_favorite,
                            R.drawable.aiapp_menu_item_apply_guarantee_selector,
                            true));
                    break;
                case 9:
                    //  反馈
                    items.add(new i(menuId,
                            R.string.aiapp_menu_text_feedback,
                            R.drawable.aiapp_menu_item_feedback_selector,
                            true));
                    break;
                default:
                    break;
            }
        }
    }

    private void updateFavoriteItem(List<i> items) {

        if (al.baa() || items == null || items.size() <= 0) {
            return;
        }

        // Returns without change when no item in the list has id 101.
        i favoriteItem = findMenuItem(items, 101);

        if (favoriteItem == null) {
            return;
        }

        e swanApp = e.aUn();
        if (swanApp == null) {
            return;
        }

        // The check on the app id picks the label; the icon is the same in both branches.
        if (a_2.nh(swanApp.getAppId())) {
            favoriteItem.pq(R.string.aiapp_menu_text_page_favorited);
            favoriteItem.pr(R.drawable.aiapp_menu_item_apply_guarantee_selector);
        } else {
            favoriteItem.pq(R.string.aiapp_menu_text_add_page_favorite);
            favoriteItem.pr(R.drawable.aiapp_menu_item_apply_guarantee_selector);
        }
    }


    /**
     * Toggles the favorite: when a_2.nh is true for the app id the favorite is cancelled,
     * otherwise it is added, which is the same test updateFavoriteItem uses to pick the label.
     */
    private void onFavoriteClicked() {
        e swanApp = e.aUn();
        if (swanApp == null) {
            return;
        }

        String appKey = swanApp.getAppId();

        // An empty app id stops the toggle before any request is made.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }


        if (a_2.nh(swanApp.getAppId())) {
            cancelFavorite(appKey);
        } else {
            addFavorite(appKey);
        }
    }

    private void addFavorite(String appKey) {
        if (DEBUG) {
            Log.d("VeloceHostImpl", "appId: " + appKey + ", handle add favorite");
        }
        // The request is asynchronous; ZJ re-runs updateFavoriteItem on menuItems so the label of
        // item 101 follows the new state, while ZK only shows a toast.
        b_2.aGk().b(appKey, 1, new com.baidu.swan.apps.favordata.a.a_2() {

            @Override
            public void ZJ() {
                SwanToast.makeText(com.baidu.searchbox.d.a.a_2.getAppContext(), "").showToast();
                updateFavoriteItem(menuItems);
                if (DEBUG) {
                    for (SwanFavorItemData data : b_2.aGk().aGl()) {
                        Log.d("VeloceHostImpl", "swanAppName: " + data.getAppName());
                    }
                }
            }

            @Override
            public void ZK() {
                SwanToast.makeText(com.baidu.searchbox.d.a.a_2.getAppContext(), "").showToast();
            }
        });
    }


    private void cancelFavorite(String appKey) {

        if (DEBUG) {
            Log.d("VeloceHostImpl", "appId: " + appKey + ", handle cancel favorite");
        }

        // Same pattern as addFavorite: ZL relabels item 101 through menuItems, and ZM only shows a
        // toast.
        b_2.aGk().a(appKey, new com.baidu.swan.apps.favordata.a.b() {
            @Override
            public void ZL() {
                SwanToast.makeText(com.baidu.searchbox.d.a.a_2.getAppContext(), "").showToast();
                updateFavoriteItem(menuItems);
            }

            @Override
            public void ZM() {
                SwanToast.makeText(com.baidu.searchbox.d.a.a_2.getAppContext(), "").showToast();
            }
        });
    }

    /**
     * Linear scan that returns the first item with the given id, or null when none matches.
     */
    private i findMenuItem(List<i> items, int id) {
        for (int i = 0; i < items.size(); i++) {
            i item = items.get(i);
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }
}
