/*
 * Abstract contract for driving a pager: binding item info to positions, jumping to a position
 * with or without smooth scrolling, enabling interaction, refreshing or updating pages, and
 * transforming data sources. ItemInfo carries an int type that binding can fill in and that
 * ItemListener receives when an item is selected.
 */
package com.baidu.minivideo.widget.pager;

public abstract class PagerController {

    public interface ItemListener {
        void onItemSelected(ItemInfo info);
    }

    public static final class ItemInfo {
        private int type;

        public final int getType() {
            return type;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }

    public abstract void bindItem(int position, ItemInfo info);

    public abstract boolean isScrolling();

    public abstract void setCurrentItem(int position);

    public abstract void setSmoothScroll(boolean smooth);

    public abstract void addItemListener(ItemInfo listener);

    public abstract void setInteractionEnabled(boolean enable);

    public abstract void refreshPages();

    public abstract void updateItem(int position, Object data);

    public abstract PageDataSource transformItem(PageDataSource source);
}
