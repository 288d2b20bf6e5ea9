// Stand-in for MagicIndicator's tab title interface (net.lucode.hackware, not served).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The tab is losing the selection; leavePercent runs from 0 (selected) to 1 (not). */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The tab is gaining the selection; enterPercent runs from 0 (not selected) to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
