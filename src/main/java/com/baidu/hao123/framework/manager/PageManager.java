package com.baidu.hao123.framework.manager;

/**
 * Process-wide state of the pages: the page name and title that starting pages hand to their
 * widgets, and the skin they apply. Nothing has been named until a page sets it, so the name and
 * title start out null and the dispatchers skip them; the skin starts as the default one.
 */
public final class PageManager {

    public static final String DEFAULT_SKIN = "default";

    private static final PageManager INSTANCE = new PageManager();

    private String pageName;
    private String currentPageTitle;
    private String currentSkin = DEFAULT_SKIN;

    private PageManager() {
    }

    public static PageManager getInstance() {
        return INSTANCE;
    }

    public String getPageName() {
        return pageName;
    }

    public String getCurrentPageTitle() {
        return currentPageTitle;
    }

    public String getCurrentSkin() {
        return currentSkin;
    }
}
