/*
 * Abstract factory that turns a ValueHolder into a DataLoader for a page.
 */
package com.baidu.minivideo.widget.pager;

public abstract class PageFactory {
    public abstract DataLoader createPage(ValueHolder holder);
}
