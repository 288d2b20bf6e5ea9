// Stand-in for MagicIndicator's navigator interface (net.lucode.hackware, not served): the view
// a MagicIndicator shows, told about attach, detach and the pager's scroll events.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    /** Called when the navigator is put into a MagicIndicator. */
    void SW();

    /** Called when the navigator is taken out of its MagicIndicator. */
    void SX();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** A page became the selected one. */
    void eQ(int position);

    /** The pager's scroll state changed (0 idle, 1 dragging, 2 settling). */
    void eR(int state);
}
