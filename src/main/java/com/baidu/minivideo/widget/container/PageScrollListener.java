/*
 * Turns RecyclerView scroll callbacks into page selected, page scrolled and scroll state events
 * for one OnPageChangeListener. Two state fields drive it. scrollState is the value reported to
 * the listener. pageState says what started the scroll: a user drag, or a smooth or instant jump
 * set by setTargetPage. Every callback works from an Anchor that updateAnchor recomputes from the
 * first visible item. A scroll that ends on a page boundary is closed by setScrollState(0)
 * followed by resetState.
 */
package com.baidu.minivideo.widget.container;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

final class PageScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;
    private PageContainer.OnPageChangeListener pageChangeListener;
    /**
     * Values reported to the listener: 0 when idle, 1 while dragging (set by beginSettle) and 2
     * while settling.
     */
    private int scrollState;
    /**
     * 0 means nothing started yet, 1 a user drag, 2 a smooth setTargetPage, 3 an instant
     * setTargetPage, and 4 is set by beginSettle(true). isSettling treats 1 and 4 alike.
     */
    private int pageState;
    private Anchor anchor;
    /**
     * The page a drag started from, or -1 if unknown. targetPage is the page last announced
     * through onPageSelected for the current scroll, or -1.
     */
    private int settledPage;
    private int targetPage;
    /**
     * Set when a drag turns into settling after movement, so the next onScrolled works out the
     * target from the direction.
     */
    private boolean awaitingSettle;
    /**
     * False means no onScrolled arrived since the last reset. A drag released in that state ends
     * without a selection.
     */
    private boolean scrolledSinceIdle;
    private boolean smoothScrolling;
    private boolean snapRequested;

    PageScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.anchor = new Anchor();
        this.resetState();
    }

    /**
     * Does not notify anyone. Callers call setScrollState(0) first, because this sets scrollState
     * to 0 directly, and that would turn the later notification into a no-op.
     */
    private void resetState() {
        this.pageState = 0;
        this.scrollState = 0;
        this.anchor.reset();
        this.settledPage = -1;
        this.targetPage = -1;
        this.awaitingSettle = false;
        this.scrolledSinceIdle = false;
        this.smoothScrolling = false;
        this.snapRequested = false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A drag starts unless one is already running and reported as dragging. So a repeated
        // DRAGGING does not restart it, while a drag during a setTargetPage scroll takes over as a
        // user drag.
        if ((this.pageState != 1 || this.scrollState != 1) && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            this.beginSettle(false);
        } else if (this.isSettling() && newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // Settling with no movement yet is ignored, and the drag state stays until IDLE.
            if (this.scrolledSinceIdle) {
                this.setScrollState(2);
                this.awaitingSettle = true;
            }

        } else if (this.isSettling() && newState == RecyclerView.SCROLL_STATE_IDLE) {
            this.updateAnchor();
            boolean ending = false;
            // The finger was lifted without any movement. Offset 0 is reported at the current page
            // and the scroll ends.
            if (!this.scrolledSinceIdle) {
                if (this.anchor.anchorPosition != -1) {
                    this.dispatchPageScrolled(this.anchor.anchorPosition, 0.0F, 0);
                }

                ending = true;
            } else if (this.anchor.pixelOffset == 0) {
                if (this.settledPage != this.anchor.anchorPosition) {
                    this.dispatchPageSelected(this.anchor.anchorPosition);
                }

                ending = true;
            }

            if (ending) {
                this.setScrollState(0);
                this.resetState();
            }

        }
        // A smooth setTargetPage scroll with a snap requested ends once it is idle on a boundary.
        // If it landed somewhere other than the target, the actual page is announced.
        if (this.pageState == 2 && newState == RecyclerView.SCROLL_STATE_IDLE && this.snapRequested) {
            this.updateAnchor();
            if (this.anchor.pixelOffset == 0) {
                if (this.targetPage != this.anchor.anchorPosition) {
                    this.dispatchPageSelected(this.anchor.anchorPosition == -1 ? 0 : this.anchor.anchorPosition);
                }

                this.setScrollState(0);
                this.resetState();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.scrolledSinceIdle = true;
        this.updateAnchor();
        if (this.awaitingSettle) {
            this.awaitingSettle = false;
            // Vertical moves count as forward when dy > 0. With dy == 0, a left-to-right layout
            // counts dx >= 0 as forward and a right-to-left layout counts dx < 0.
            boolean isDraggingForward = dy > 0 || dy == 0 && dx < 0 == this.isRtl();
            // For example, anchor 3 with offset 120 moving forward gives target 4, while offset 0
            // keeps 3. Moving back from anchor 2 with offset 500 targets 2.
            this.targetPage = isDraggingForward && this.anchor.pixelOffset != 0 ? this.anchor.anchorPosition + 1 : this.anchor.anchorPosition;
            if (this.settledPage != this.targetPage) {
                this.dispatchPageSelected(this.targetPage);
            }
        } else if (this.pageState == 0) {
            int position = this.anchor.anchorPosition;
            this.dispatchPageSelected(position == -1 ? 0 : position);
        }

        this.dispatchPageScrolled(this.anchor.anchorPosition == -1 ? 0 : this.anchor.anchorPosition, this.anchor.pageOffset, this.anchor.pixelOffset);
        // Closes the scroll when it reaches the target, or has no target, exactly on a boundary,
        // unless a finger is still down (scrollState 1).
        if ((this.anchor.anchorPosition == this.targetPage || this.targetPage == -1) && this.anchor.pixelOffset == 0 && this.scrollState != 1) {
            this.setScrollState(0);
            this.resetState();
        }

    }

    private boolean isRtl() {
        return this.layoutManager.getLayoutDirection() == 1;
    }

    private void updateAnchor() {
        // With no visible item, or no view for it, the anchor is reset to -1 with zero offsets.
        this.anchor.anchorPosition = this.layoutManager.findFirstVisibleItemPosition();
        if (this.anchor.anchorPosition == -1) {
            this.anchor.reset();
        } else {
            View currView = this.layoutManager.findViewByPosition(this.anchor.anchorPosition);
            if (currView == null) {
                this.anchor.reset();
            } else {
                // The page size counts item decorations plus margins, so offsets are measured from
                // the outer edge of the decorated page.
                int startMargin = this.layoutManager.getLeftDecorationWidth(currView);
                int endMargin = this.layoutManager.getRightDecorationWidth(currView);
                int topMargin = this.layoutManager.getTopDecorationHeight(currView);
                int bottomMargin = this.layoutManager.getBottomDecorationHeight(currView);
                ViewGroup.LayoutParams margins = currView.getLayoutParams();
                if (margins instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) margins;
                    startMargin += mlp.leftMargin;
                    endMargin += mlp.rightMargin;
                    topMargin += mlp.topMargin;
                    bottomMargin += mlp.bottomMargin;
                }

                int pageWidth = startMargin + currView.getWidth() + endMargin;
                int pageHeight = topMargin + currView.getHeight() + bottomMargin;
                int offset;
                int pageSize;
                if (this.layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    // Measured from the padding edge, so a page that starts right at the padding
                    // has offset 0. The sign is flipped for right-to-left layouts.
                    offset = currView.getLeft() - startMargin - this.recyclerView.getPaddingLeft();
                    pageSize = pageWidth;
                    if (this.isRtl()) {
                        offset = -offset;
                    }
                } else {
                    offset = currView.getTop() - topMargin - this.recyclerView.getPaddingTop();
                    pageSize = pageHeight;
                }

                // A negative value means the first visible page starts past the padding edge.
                // LayoutChecker chooses between blaming a LayoutTransition and the generic
                // message.
                this.anchor.pixelOffset = -offset;
                if (this.anchor.pixelOffset < 0) {
                    if ((new LayoutChecker(this.layoutManager)).canAnimateScroll()) {
                        throw new IllegalStateException("Page(s) contain a ViewGroup with a LayoutTransition (or animateLayoutChanges=\"true\"), which interferes with the scrolling animation. Make sure to call getLayoutTransition().setAnimateParentHierarchy(false) on all ViewGroups with a LayoutTransition before an animation is started.");
                    } else {
                        throw new IllegalStateException(String.format(Locale.US, "Page can only be offset by a positive amount, not by %d", new Object[]{Integer.valueOf(this.anchor.pixelOffset)}));
                    }
                } else {
                    // For example, a pixel offset of 270 on a 1080-pixel page gives 0.25. A zero
                    // page size gives 0 instead of Infinity.
                    this.anchor.pageOffset = pageSize == 0 ? 0.0F : (float) this.anchor.pixelOffset / (float) pageSize;
                }
            }
        }
    }

    /**
     * When a drag interrupts a scroll that already had a target, that target becomes the start
     * page. Otherwise the first visible item is used only if no start page is known.
     */
    private void beginSettle(boolean wasSmooth) {
        this.smoothScrolling = wasSmooth;
        this.pageState = wasSmooth ? 4 : 1;
        if (this.targetPage != -1) {
            this.settledPage = this.targetPage;
            this.targetPage = -1;
        } else if (this.settledPage == -1) {
            this.settledPage = this.getPosition();
        }

        this.setScrollState(1);
    }

    /**
     * The flag is read only when pageState is 2 and is cleared by resetState.
     */
    public void requestSnap() {
        this.snapRequested = true;
    }

    /**
     * Marks the scroll as smooth (2) or instant (3), reports settling, and announces the target
     * only if it differs from the previous one.
     */
    public void setTargetPage(int targetPage, boolean smooth) {
        this.pageState = smooth ? 2 : 3;
        this.smoothScrolling = false;
        boolean targetChanged = this.targetPage != targetPage;
        this.targetPage = targetPage;
        this.setScrollState(2);
        if (targetChanged) {
            this.dispatchPageSelected(targetPage);
        }

    }

    public void setPageChangeListener(PageContainer.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public int getScrollState() {
        return this.scrollState;
    }

    public boolean isIdle() {
        return this.scrollState == 0;
    }

    private boolean isSettling() {
        return this.pageState == 1 || this.pageState == 4;
    }

    /**
     * For example, anchor 2 with pageOffset 0.25 gives 2.25. With no visible item it gives -1.
     */
    public float getFloatPosition() {
        this.updateAnchor();
        return (float) this.anchor.anchorPosition + this.anchor.pageOffset;
    }

    private void setScrollState(int state) {
        // During an instant jump (pageState 3) that starts from idle, state changes are dropped.
        // Since setTargetPage sets pageState before reporting settling, the listener hears nothing
        // about such a jump.
        if (this.pageState != 3 || this.scrollState != 0) {
            // The same state is never reported twice in a row.
            if (this.scrollState != state) {
                this.scrollState = state;
                if (this.pageChangeListener != null) {
                    this.pageChangeListener.onPageScrollStateChanged(state);
                }

            }
        }
    }

    private void dispatchPageSelected(int position) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

    }

    private void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    private int getPosition() {
        return this.layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Snapshot of the first visible page. After a successful update pixelOffset is 0 or more, and
     * pageOffset is pixelOffset divided by the page size.
     */
    private static final class Anchor {
        int anchorPosition;
        int pixelOffset;
        float pageOffset;

        Anchor() {
        }

        void reset() {
            this.anchorPosition = -1;
            this.pageOffset = 0.0F;
            this.pixelOffset = 0;
        }
    }
}
