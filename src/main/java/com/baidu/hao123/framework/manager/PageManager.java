package com.baidu.hao123.framework.manager;

import android.app.Activity;

/**
 * Process-wide state of the pages: the page name and title that starting pages hand to their
 * widgets, and the skin they apply. The name and title are those of ActivityRegistry's current
 * page (its class, as the app's logs name pages, and its title); null without one. The skin
 * starts as the default one.
 */
public final class PageManager {

    public static final String DEFAULT_SKIN = "default";

    private static final PageManager INSTANCE = new PageManager();

    private String currentSkin = DEFAULT_SKIN;

    private PageManager() {
    }

    public static PageManager getInstance() {
        return INSTANCE;
    }

    public String getPageName() {
        PageNameAware page = ActivityRegistry.getInstance().getCurrentActivity();
        return page instanceof Activity ? ((Activity) page).getLocalClassName() : null;
    }

    public String getCurrentPageTitle() {
        PageNameAware page = ActivityRegistry.getInstance().getCurrentActivity();
        return page instanceof Activity ? String.valueOf(((Activity) page).getTitle()) : null;
    }

    public String getCurrentSkin() {
        return currentSkin;
    }
}
