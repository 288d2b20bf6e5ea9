// Stand-in for the mini-app engine's pager scroller (com.baidu.swan, not served): a scroller that
// can make the next page switch instant.
package com.baidu.swan.apps.media.chooser.helper;

import android.content.Context;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
    private boolean noDuration;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setNoDuration(boolean noDuration) {
        this.noDuration = noDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, noDuration ? 0 : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, noDuration ? 0 : 250);
    }
}
