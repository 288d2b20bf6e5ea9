package com.baidu.hao123.framework.manager;

/**
 * A fragment or widget that hears its page's title and name, and the current skin.
 */
public interface PageNameListener extends PageNameAware {

    /**
     * The skin to show, by name.
     */
    default void onSkinChanged(String skinName) {
    }

    /**
     * The skin was reset to the given one.
     */
    default void onSkinReset(String skinName) {
    }
}
