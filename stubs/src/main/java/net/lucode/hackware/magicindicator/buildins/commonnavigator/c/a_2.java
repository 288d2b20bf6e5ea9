// Stand-in for MagicIndicator's tab position record (net.lucode.hackware, not served), under the
// name and field names the app reads: where one tab and its text sit in the navigator, in pixels.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.c;

public class a_2 {
    /** Left edge of the tab. */
    public int yg;
    /** Right edge of the tab. */
    public int right;
    /** Left edge of the tab's text. */
    public int bWp;
    /** Right edge of the tab's text. */
    public int gum;
    /** Top edge of the tab's text. */
    public int contentTop;
    /** Bottom edge of the tab. */
    public int gun;

    public int width() {
        return right - yg;
    }
}
