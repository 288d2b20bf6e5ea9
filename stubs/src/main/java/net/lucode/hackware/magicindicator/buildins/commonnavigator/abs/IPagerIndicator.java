// Stand-in for MagicIndicator's indicator interface (net.lucode.hackware, not served), with the
// member names the app implements: the mark drawn under the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2;

public interface IPagerIndicator {

    /** The pager scrolled. */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** A page was selected. */
    void eQ(int position);

    /** The scroll state changed. */
    void eR(int state);

    /** The tabs' positions, given after each layout of the navigator. */
    void R(List<a_2> positions);
}
