// Stand-in for MagicIndicator's NavigatorHelper (net.lucode.hackware, not served): turns the
// pager's scroll events into enter, leave, select and deselect calls for each tab.
package net.lucode.hackware.magicindicator;

public class NavigatorHelper {

    public interface OnNavigatorScrollListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }

    private OnNavigatorScrollListener listener;
    private int totalCount;
    private int currentIndex;
    private int lastIndex;
    private int scrollState;
    private float lastOffsetSum;
    private boolean skimOver;

    public void setNavigatorScrollListener(OnNavigatorScrollListener listener) {
        this.listener = listener;
    }

    /** Sets the number of tabs. */
    public void vQ(int totalCount) {
        this.totalCount = totalCount;
        if (currentIndex >= totalCount) {
            currentIndex = Math.max(0, totalCount - 1);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    /** With skim over off, a jump of several pages animates only the old and the new tab. */
    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener == null || totalCount <= 0) {
            return;
        }
        float offsetSum = position + positionOffset;
        boolean leftToRight = offsetSum >= lastOffsetSum;
        lastOffsetSum = offsetSum;
        boolean jumping = scrollState == 2 && Math.abs(currentIndex - lastIndex) > 1;
        if (jumping && !skimOver) {
            // Only the tab being left and the tab being reached follow the scroll.
            float distance = Math.abs(currentIndex - lastIndex);
            float progress = Math.min(1f, Math.abs(offsetSum - lastIndex) / distance);
            listener.onLeave(lastIndex, totalCount, progress, leftToRight);
            listener.onEnter(currentIndex, totalCount, progress, leftToRight);
            return;
        }
        for (int i = 0; i < totalCount; i++) {
            if (i == position) {
                listener.onLeave(i, totalCount, positionOffset, leftToRight);
            } else if (i == position + 1) {
                listener.onEnter(i, totalCount, positionOffset, leftToRight);
            } else {
                listener.onLeave(i, totalCount, 1f, leftToRight);
            }
        }
    }

    /** A page was selected. */
    public void eQ(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        if (listener == null) {
            return;
        }
        for (int i = 0; i < totalCount; i++) {
            if (i == currentIndex) {
                listener.onSelected(i, totalCount);
            } else {
                listener.onDeselected(i, totalCount);
            }
        }
        if (scrollState == 0) {
            settle();
        }
    }

    /** The scroll state changed; on idle every tab is put in its final state. */
    public void eR(int state) {
        scrollState = state;
        if (state == 0) {
            lastIndex = currentIndex;
            settle();
        }
    }

    private void settle() {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < totalCount; i++) {
            if (i == currentIndex) {
                listener.onEnter(i, totalCount, 1f, false);
            } else {
                listener.onLeave(i, totalCount, 1f, false);
            }
        }
        lastOffsetSum = currentIndex;
    }
}
