// Stand-in for MagicIndicator's badge anchors (net.lucode.hackware, not served): the edge of a
// tab's text that a badge is placed against.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    CONTENT_RIGHT,
    CONTENT_TOP
}
