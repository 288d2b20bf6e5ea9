/*
 * Listener for dynamic items: one call reports an action string on an item along with its page
 * info provider, the other reports that an item was selected.
 */
package com.baidu.drama.app.dynamics.callback;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.dynamics.entity.DynamicEntity;

public interface DynamicActionListener {

    void onDynamicAction(PageInfoProvider provider, DynamicEntity entity, String action);

    void onDynamicSelected(DynamicEntity entity);

}
