// Stand-in for a MagicIndicator helper (net.lucode.hackware, not served), under the name the app
// calls it by: looks up a tab's position, imitating one past either end of the strip.
package net.lucode.hackware.magicindicator;

import java.util.List;

public class a_2 {

    /**
     * The position of tab index. An index outside the list gets the nearest end tab shifted by
     * whole tab widths, so an indicator can scroll past the ends.
     */
    public static net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2 m(
            List<net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2> positions, int index) {
        if (index >= 0 && index < positions.size()) {
            return positions.get(index);
        }
        net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2 result =
                new net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2();
        if (positions.isEmpty()) {
            return result;
        }
        net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2 edge =
                index < 0 ? positions.get(0) : positions.get(positions.size() - 1);
        int steps = index < 0 ? index : index - positions.size() + 1;
        int shift = steps * edge.width();
        result.yg = edge.yg + shift;
        result.right = edge.right + shift;
        result.bWp = edge.bWp + shift;
        result.gum = edge.gum + shift;
        result.contentTop = edge.contentTop;
        result.gun = edge.gun;
        return result;
    }
}
