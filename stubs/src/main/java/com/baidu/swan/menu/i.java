// Stand-in for the mini-app engine's menu item (com.baidu.swan, not served), under the name and
// member names the app uses: an id, a title and an icon resource, and whether it is enabled.
package com.baidu.swan.menu;

public class i {
    private final int itemId;
    private int titleRes;
    private int iconRes;
    private final boolean enabled;

    public i(int itemId, int titleRes, int iconRes, boolean enabled) {
        this.itemId = itemId;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.enabled = enabled;
    }

    public int getItemId() {
        return itemId;
    }

    /** Sets the title resource. */
    public void pq(int titleRes) {
        this.titleRes = titleRes;
    }

    /** Sets the icon resource. */
    public void pr(int iconRes) {
        this.iconRes = iconRes;
    }
}
