/*
 * A ViewType with a mutable selected flag that stays false until setSelected is called. The type
 * itself is fixed at construction.
 */
package com.baidu.minivideo.widget.pager.secondary;

import com.baidu.minivideo.widget.pager.ViewType;

public final class SelectableItem extends ViewType {
    private boolean selected;

    public SelectableItem(int type) {
        super(type);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
