/*
 * Supplies the number of pages and the page shown at each index.
 */
package com.baidu.drama.app.home.container;

public interface PageAdapter {

    int getPageCount();

    PageView getPageView(int index);
}
