/*
 * Maps view-type ids to the factories that build feed items. Registering the same type name again
 * replaces its factory under the same id.
 */
package com.baidu.drama.app.feed.loadmore;

import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.drama.app.feed.framework.FeedItemFactory;

public class FeedItemMap extends SparseArray<FeedItemFactory>{
    protected void registerType(String type) {
        // Empty names and names missing from the shared registry are ignored, so no entry is added
        // for them.
        if (TextUtils.isEmpty(type) || !ItemTypeRegistry.hasType( type)) {
            return;
        }
        int vt = ItemTypeRegistry.getViewType(type);
        FeedItemFactory fac = ItemTypeRegistry.createItem(type);
        put(vt, fac);
    }
}
