/*
 * Keeps the header's pull offset in a PtrIndicator and moves both children by offsetting them in
 * updatePos; onLayout places them from the same offset, so a relayout leaves them where they are.
 * The status runs INIT, then PREPARE (first move away from 0, or autoRefresh), LOADING
 * (performRefresh), COMPLETE (performRefreshComplete), and back to INIT in notifyReset once the
 * header is at 0 again. Finger drags call movePos directly, while release, completion and
 * autoRefresh animate through ScrollChecker, which feeds movePos step by step. Delayed steps are
 * posted Runnables that detaching removes.
 */
package com.baidu.hao123.framework.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.baidu.hao123.framework.ptr.indicator.PtrIndicator;

import java.util.ArrayList;

/**
 * Pull-to-refresh layout: a header above one content view. Dragging down while the PtrHandler
 * allows it pulls the header out; past the refresh offset (on release, or at once with
 * pullToRefresh) the handler's onRefreshBegin runs and the header stays open until
 * refreshComplete. PtrUIHandlers follow every state and move. In a layout, the first of two
 * children is the header and the other the content; a single child is the content.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Values of status; UI handlers get the current one in onUIPositionChange.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private View headerView;
    private View contentView;
    /**
     * Measured header height plus its vertical margins, set in onMeasure. The header is laid out
     * this far above the top, and a kept header is parked at exactly this offset while refreshing.
     */
    private int headerHeight;

    private PtrHandler ptrHandler;
    private final ArrayList<PtrUIHandler> uiHandlers = new ArrayList<>();
    /**
     * The single record of the current pull offset in pixels; 0 means the header is fully hidden.
     */
    private final PtrIndicator indicator = new PtrIndicator();
    private byte status = PTR_STATUS_INIT;

    /**
     * Finger movement is divided by this: a 17 px drag moves the header 10 px.
     */
    private float resistance = 1.7f;
    /**
     * With a 100 px header the refresh offset is 120 px, a little past the full header.
     */
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    /** Set by setOffsetToRefresh; 0 means the header height times the ratio. */
    private int offsetToRefresh = 0;
    /**
     * Used for the move to the refreshing position; durationToCloseHeader is used for moves back
     * to 0.
     */
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private int durationToCloseTips = 0;
    private int loadingMinTime = 500;
    /** 0 means no limit. */
    private int scrollMaxHeight = 0;
    private boolean keepHeaderWhenRefresh = true;
    private boolean pullToRefresh = false;
    private boolean pinContent = false;
    private boolean disableWhenHorizontalMove = false;
    private boolean showTips = false;
    private boolean autoLoadEnabled = true;

    /**
     * Scaled touch slop: vertical or horizontal movement up to this many pixels does not start a
     * drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * True while the finger owns the header; automatic closing and completion's close wait until
     * it is false.
     */
    private boolean underTouch;
    /**
     * Set once this gesture is recognised as a pull; it then routes every move to movePos.
     */
    private boolean beingDragged;
    /**
     * Once set, the rest of the gesture is left to the content; it is cleared on the next
     * ACTION_DOWN.
     */
    private boolean horizontalMoving;

    private boolean autoRefresh;
    /**
     * Set in updatePos when the header moves down under the finger; cleared in notifyReset.
     */
    private boolean pulledByTouch;
    private long loadingStartTime;
    /**
     * True from scheduling a completion until it runs. Detaching removes the posted Runnable, so
     * onAttachedToWindow uses this flag to schedule it again.
     */
    private boolean refreshCompletePending;

    private final ScrollChecker scrollChecker;

    /**
     * Kept as fields so that removeCallbacks can cancel exactly these posts.
     */
    private final Runnable performRefreshComplete = new Runnable() {
        @Override
        public void run() {
            performRefreshComplete();
        }
    };

    private final Runnable closeHeader = new Runnable() {
        @Override
        public void run() {
            tryScrollBackToTop();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once here; shouldStartDrag and trackStart compare movements against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollChecker = new ScrollChecker(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header given through setHeaderView before inflation is already a child, so the first
        // other child becomes the content.
        if (headerView != null) {
            // The header was set in code before the layout's children were added.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != headerView) {
                    contentView = getChildAt(i);
                    break;
                }
            }
        } else if (getChildCount() == 1) {
            contentView = getChildAt(0);
        } else if (getChildCount() >= 2) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Completes a refresh whose posted completion was dropped when the view was detached.
        if (refreshCompletePending) {
            refreshComplete();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any animation and removes pending posts so that nothing runs against a detached
        // view.
        scrollChecker.abort();
        removeCallbacks(performRefreshComplete);
        removeCallbacks(closeHeader);
    }

    // ---------------------------------------------------------------- configuration

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Duplicates are ignored, so a handler hears each event once.
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    /**
     * Replaces the header. Its layout params default to full width and its own height.
     */
    public void setHeaderView(View header) {
        if (header == null || header == headerView) {
            return;
        }
        if (headerView != null) {
            removeView(headerView);
        }
        // MarginLayoutParams because onMeasure and onLayout cast the header's params to that type.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headerView = header;
        // Index 0 puts the header first, so it is drawn under the content unless the content is
        // pinned.
        addView(header, 0);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setOffsetToRefresh(int offset) {
        this.offsetToRefresh = offset;
    }

    /**
     * How far the header must be pulled out for a refresh.
     */
    public int getOffsetToRefresh() {
        // An explicit offset wins. Otherwise, with headerHeight 100 and ratio 1.2, the result is
        // (int) 120.0 = 120. Before the first measure headerHeight is 0, so the result is 0.
        return offsetToRefresh > 0 ? offsetToRefresh : (int) (headerHeight * ratioOfHeaderHeightToRefresh);
    }

    /**
     * Duration of the move from the release point to the refreshing position.
     */
    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    /**
     * Duration of closing the header.
     */
    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    /**
     * How long the header stays open after a refresh while tips are shown.
     */
    public void setDurationToCloseTips(int duration) {
        this.durationToCloseTips = duration;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    /**
     * The shortest time the refreshing state is shown, in milliseconds.
     */
    public void setLoadingMinTime(int time) {
        this.loadingMinTime = time;
    }

    /**
     * The farthest the header can be pulled, in pixels.
     */
    public void setScrollMaxHeight(int height) {
        this.scrollMaxHeight = height;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        this.keepHeaderWhenRefresh = keep;
    }

    /**
     * True: the refresh starts as soon as the pull passes the refresh offset. False: on release.
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /**
     * True: the refresh starts on release (the opposite of setPullToRefresh).
     */
    public void setReleaseToPullRefresh(boolean releaseToRefresh) {
        // Shares the single pullToRefresh flag, so whichever setter runs last decides.
        this.pullToRefresh = !releaseToRefresh;
    }

    /**
     * Whether autoRefresh may start a refresh.
     */
    public void setAutoLoadEnabled(boolean enabled) {
        this.autoLoadEnabled = enabled;
    }

    /**
     * True keeps the content in place; the header then slides out over it.
     */
    public void setPinContent(boolean pinContent) {
        this.pinContent = pinContent;
        // Enables getChildDrawingOrder, which then draws the header last.
        setChildrenDrawingOrderEnabled(pinContent);
        requestLayout();
        invalidate();
    }

    /**
     * True lets a mostly horizontal drag go to the content (for pagers inside).
     */
    public void disableWhenHorizontalMove(boolean disable) {
        this.disableWhenHorizontalMove = disable;
    }

    // ---------------------------------------------------------------- state

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /**
     * Whether the current refresh was started by autoRefresh rather than a pull.
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Whether the header was pulled out by the user's finger in the current round.
     */
    public boolean isPullingDown() {
        return pulledByTouch;
    }

    /**
     * Opens the header and starts a refresh without a pull. Does nothing while a round is in
     * progress or when auto load is disabled.
     */
    public void autoRefresh() {
        // Only INIT counts as idle; a header left in PREPARE, LOADING or COMPLETE blocks
        // autoRefresh.
        if (!autoLoadEnabled || status != PTR_STATUS_INIT) {
            return;
        }
        autoRefresh = true;
        // Status is set to PREPARE here, so when the header later leaves 0, updatePos does not
        // send a second prepare.
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : copyHandlers()) {
            handler.onUIRefreshPrepare(this);
        }
        performRefresh();
        // The handler may already have completed the refresh.
        if (keepHeaderWhenRefresh && status == PTR_STATUS_LOADING) {
            // Opens the header to its full height so the refresh shows.
            scrollChecker.tryToScrollTo(headerHeight, durationToClose);
        }
    }

    /**
     * Ends the refresh: after the loading minimum time, the header closes (after the tips time
     * when tips are shown).
     */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            // Nothing is refreshing: just close a header left open.
            if (!underTouch && indicator.getCurrentPosY() > 0 && status != PTR_STATUS_PREPARE) {
                tryScrollBackToTop();
            }
            return;
        }
        // For example, with loadingMinTime 500 and 200 ms already loading, the delay is 300 ms;
        // after 700 ms it is -200 and completion runs at once.
        long delay = loadingMinTime - (System.currentTimeMillis() - loadingStartTime);
        refreshCompletePending = true;
        // Drops an earlier scheduled completion, so repeated calls leave only one pending.
        removeCallbacks(performRefreshComplete);
        if (delay > 0) {
            postDelayed(performRefreshComplete, delay);
        } else {
            performRefreshComplete();
        }
    }

    /**
     * Puts the header back at once: any running move stops, and outside a refresh the header is
     * closed and everything reset.
     */
    public void resetRefreshHeader() {
        scrollChecker.abort();
        removeCallbacks(closeHeader);
        // During a refresh only the animation and tip timer stop; the header and state stay until
        // refreshComplete.
        if (status == PTR_STATUS_LOADING) {
            return;
        }
        removeCallbacks(performRefreshComplete);
        if (indicator.getCurrentPosY() != 0) {
            // Jumps straight to 0 without animation; updatePos may already reset the state there
            // through tryToNotifyReset.
            updatePos(0);
        }
        if (status != PTR_STATUS_INIT) {
            // Covers a status that updatePos did not reset, such as PREPARE reached through
            // autoRefresh with the header still at 0.
            notifyReset();
        }
    }

    private void performRefresh() {
        status = PTR_STATUS_LOADING;
        loadingStartTime = System.currentTimeMillis();
        // UI handlers hear the begin first, because ptrHandler.onRefreshBegin may call
        // refreshComplete synchronously.
        for (PtrUIHandler handler : copyHandlers()) {
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void performRefreshComplete() {
        refreshCompletePending = false;
        // A pending completion that runs after a reset or a second completion finds another status
        // and does nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        autoRefresh = false;
        for (PtrUIHandler handler : copyHandlers()) {
            handler.onUIRefreshComplete(this);
        }
        // With the finger still down, the header is closed by onRelease instead.
        if (underTouch) {
            // Closed on release.
            return;
        }
        if (showTips && durationToCloseTips > 0) {
            postDelayed(closeHeader, durationToCloseTips);
        } else {
            tryScrollBackToTop();
        }
    }

    private void tryScrollBackToTop() {
        if (underTouch) {
            return;
        }
        if (indicator.getCurrentPosY() > 0) {
            scrollChecker.tryToScrollTo(0, durationToCloseHeader);
        } else {
            // Already at 0, so no animation is needed; the state is reset directly if it allows
            // it.
            tryToNotifyReset();
        }
    }

    private void tryToNotifyReset() {
        // LOADING is left out. Without keepHeaderWhenRefresh the header reaches 0 while still
        // loading, and the state resets only later, when performRefreshComplete calls
        // tryScrollBackToTop at 0.
        if ((status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) && indicator.getCurrentPosY() == 0) {
            notifyReset();
        }
    }

    private void notifyReset() {
        status = PTR_STATUS_INIT;
        autoRefresh = false;
        pulledByTouch = false;
        for (PtrUIHandler handler : copyHandlers()) {
            handler.onUIReset(this);
        }
    }

    private void onRelease() {
        int pos = indicator.getCurrentPosY();
        // pos > 0 stops a refresh offset of 0, for example an unmeasured header, from firing on a
        // release with no pull.
        if (status == PTR_STATUS_PREPARE && pos >= getOffsetToRefresh() && pos > 0) {
            performRefresh();
        }
        if (status == PTR_STATUS_LOADING) {
            if (keepHeaderWhenRefresh) {
                // A pull shorter than the header stays where it is; only a pull beyond the header
                // is moved back to headerHeight.
                if (pos > headerHeight) {
                    scrollChecker.tryToScrollTo(headerHeight, durationToClose);
                }
            } else {
                scrollChecker.tryToScrollTo(0, durationToCloseHeader);
            }
        } else if (status == PTR_STATUS_COMPLETE && showTips && durationToCloseTips > 0) {
            // While tips show after a completed refresh, releasing restarts their timer instead of
            // closing at once.
            removeCallbacks(closeHeader);
            postDelayed(closeHeader, durationToCloseTips);
        } else {
            tryScrollBackToTop();
        }
    }

    /**
     * Moves the header by delta pixels, within 0 and the maximum pull.
     */
    private void movePos(float delta) {
        int current = indicator.getCurrentPosY();
        // Upward moves with the header closed are ignored, so the content keeps them.
        if (delta < 0 && current == 0) {
            return;
        }
        // Rounded and clamped. For example, at 90 with delta 15.4 and scrollMaxHeight 100, the
        // header goes to 105, which is clamped to 100; at 3 with delta -10 it goes to 0.
        int to = current + Math.round(delta);
        if (to < 0) {
            to = 0;
        }
        if (scrollMaxHeight > 0 && to > scrollMaxHeight) {
            to = scrollMaxHeight;
        }
        updatePos(to);
    }

    private void updatePos(int to) {
        int current = indicator.getCurrentPosY();
        if (to == current) {
            return;
        }
        indicator.setCurrentPos(to);
        // Only downward moves made while under touch count as a finger pull.
        if (underTouch && to > current) {
            pulledByTouch = true;
        }
        // Leaving 0 from INIT is what starts a round and sends onUIRefreshPrepare.
        if (status == PTR_STATUS_INIT && current == 0 && to > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : copyHandlers()) {
                handler.onUIRefreshPrepare(this);
            }
        }
        int change = to - current;
        if (headerView != null) {
            // offsetTopAndBottom shifts the children without a new layout; onLayout derives the
            // same positions from the indicator.
            headerView.offsetTopAndBottom(change);
        }
        if (contentView != null && !pinContent) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        for (PtrUIHandler handler : copyHandlers()) {
            handler.onUIPositionChange(this, underTouch, status, indicator);
        }
        if (to == 0) {
            tryToNotifyReset();
        } else if (underTouch && pullToRefresh && status == PTR_STATUS_PREPARE && to >= getOffsetToRefresh()) {
            performRefresh();
        }
    }

    private ArrayList<PtrUIHandler> copyHandlers() {
        // Callbacks iterate over a copy, so a handler may add handlers while being notified.
        return new ArrayList<>(uiHandlers);
    }

    // ---------------------------------------------------------------- touch

    private boolean canPull() {
        return isEnabled() && contentView != null && headerView != null;
    }

    /**
     * Whether a vertical move by dy (down is positive) should drag the header.
     */
    private boolean shouldStartDrag(float dx, float dy) {
        // The vertical movement must pass the slop and outweigh the horizontal one: with slop 8,
        // dy 12 and dx 5 qualifies, but dy 12 and dx 14 does not.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        // With the header already out, a drag in either direction moves it.
        if (indicator.getCurrentPosY() > 0) {
            return true;
        }
        // From closed, only a downward drag starts, and only if the handler allows it; with no
        // handler a pull is always allowed.
        return dy > 0 && (ptrHandler == null || ptrHandler.checkCanDoRefresh(this, contentView, headerView));
    }

    private boolean trackStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A horizontal gesture is recognised only with the header closed, and then wins for the
        // rest of the gesture.
        if (disableWhenHorizontalMove && !horizontalMoving && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy) && indicator.getCurrentPosY() == 0) {
            horizontalMoving = true;
        }
        if (horizontalMoving) {
            return false;
        }
        if (shouldStartDrag(dx, dy)) {
            beingDragged = true;
            underTouch = true;
            scrollChecker.abort();
            removeCallbacks(closeHeader);
            lastY = ev.getY();
            if (getParent() != null) {
                // Keeps parents from stealing the rest of the pull.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                beingDragged = false;
                horizontalMoving = false;
                underTouch = false;
                // Touching a header that is animating stops the animation and takes hold of it,
                // intercepting from the down event on.
                if (scrollChecker.isRunning() && indicator.getCurrentPosY() > 0) {
                    // Catch the moving header.
                    scrollChecker.abort();
                    beingDragged = true;
                    underTouch = true;
                }
                return beingDragged;
            case MotionEvent.ACTION_MOVE:
                // Once dragging, every move is intercepted; before that, trackStart decides and
                // sets the drag state.
                return beingDragged || trackStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reached only when the gesture ended without interception, so there is no pull to
                // release.
                beingDragged = false;
                underTouch = false;
                return false;
            default:
                return beingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                horizontalMoving = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves can reach onTouchEvent without interception when no child took the down
                // event, so the drag is detected here as well.
                if (!beingDragged && !trackStart(ev)) {
                    return true;
                }
                float deltaY = ev.getY() - lastY;
                lastY = ev.getY();
                movePos(deltaY / resistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragged = beingDragged;
                beingDragged = false;
                underTouch = false;
                // onRelease runs for a real drag, or when the header is out but the gesture never
                // became a drag.
                if (wasDragged || indicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null && headerView.getVisibility() != GONE) {
            // The header is measured with its own layout params, so its height comes from its
            // content or fixed size.
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        if (contentView != null && contentView.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
            // The content fills the padded space less margins unless it gives an exact size; both
            // specs are EXACTLY, and a negative leftover becomes 0.
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
            int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
            contentView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            // The header's bottom sits at the offset. For example, with headerHeight 100 and
            // offset 40, the top is 60 px above the padded top, plus the top margin.
            int childTop = top + lp.topMargin + offset - headerHeight;
            headerView.layout(childLeft, childTop, childLeft + headerView.getMeasuredWidth(),
                    childTop + headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            // Pinned content stays at the top while the header slides over it.
            int childTop = top + lp.topMargin + (pinContent ? 0 : offset);
            contentView.layout(childLeft, childTop, childLeft + contentView.getMeasuredWidth(),
                    childTop + contentView.getMeasuredHeight());
        }
    }

    /**
     * With pinned content the header is drawn last, over the content.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        int headerIndex = headerView == null ? -1 : indexOfChild(headerView);
        if (!pinContent || headerIndex < 0) {
            return drawingPosition;
        }
        // The header takes the last drawing slot and the others shift down. With the header at
        // index 0 of 3 children, positions 0, 1 and 2 draw children 1, 2 and 0.
        if (drawingPosition == childCount - 1) {
            return headerIndex;
        }
        return drawingPosition >= headerIndex ? drawingPosition + 1 : drawingPosition;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Every child must carry MarginLayoutParams, since measuring and layout cast to that type.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without params fill both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Moves the header step by step towards a position on the animation timer.
     */
    private class ScrollChecker implements Runnable {
        private final Scroller scroller;
        /**
         * Scroller position at the previous step; the difference to the new one is applied through
         * movePos.
         */
        private int lastY;
        private boolean running;

        ScrollChecker(Context context) {
            scroller = new Scroller(context);
        }

        boolean isRunning() {
            return running;
        }

        void tryToScrollTo(int to, int duration) {
            int from = indicator.getCurrentPosY();
            abort();
            // No move is needed; at 0 the state may still need resetting.
            if (from == to) {
                if (to == 0) {
                    tryToNotifyReset();
                }
                return;
            }
            // The scroller runs from 0 to the relative distance. For example, from 150 to 100 it
            // runs 0 to -50, and each frame's difference is applied to the header.
            lastY = 0;
            scroller.startScroll(0, 0, 0, to - from, Math.max(duration, 0));
            running = true;
            post(this);
        }

        @Override
        public void run() {
            // finished is read before getCurrY, so the last frame still applies the remaining
            // distance.
            boolean finished = !scroller.computeScrollOffset() || scroller.isFinished();
            int currentY = scroller.getCurrY();
            int delta = currentY - lastY;
            lastY = currentY;
            if (delta != 0) {
                // Steps go through movePos, so the same clamping to 0 and scrollMaxHeight applies
                // as for drags.
                movePos(delta);
            }
            if (finished) {
                running = false;
                // The move that ends at 0 may complete a round and reset its state.
                if (indicator.getCurrentPosY() == 0) {
                    tryToNotifyReset();
                }
            } else {
                // Schedules the next step on the next animation frame.
                postOnAnimation(this);
            }
        }

        void abort() {
            if (running) {
                // Stops both the posted step and the scroller, so a new target starts from the
                // current offset.
                removeCallbacks(this);
                scroller.forceFinished(true);
                running = false;
            }
        }
    }
}
