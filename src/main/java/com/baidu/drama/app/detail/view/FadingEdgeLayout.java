/*
 * Fades a FrameLayout's children toward transparency along any of its four edges. dispatchDraw
 * draws the children into an offscreen layer, then paints one gradient rectangle for each enabled
 * edge with a DST_IN transfer mode, so the children's pixels are scaled by the gradient's alpha.
 * Each edge's rectangle and shader are rebuilt lazily: initAttributes, setPadding and
 * onSizeChanged only set bits in dirtyFlags, and dispatchDraw clears each bit as it rebuilds that
 * edge. Edge lengths are clamped to the padded content box, so a fade never reaches past the
 * opposite padding.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mv.drama.R;

/**
 * <p>Provides four kinds of linear gradient edges: left, right, top, bottom</p>
 */
public class FadingEdgeLayout extends FrameLayout {

    public FadingEdgeLayout(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Wanted fade depth of each edge in pixels; the update methods clamp it to the content height
     * or width.
     */
    private int topLength;
    private int bottomLength;
    private int leftLength;
    private int rightLength;

    /**
     * Set from the fel_edges bitmask; with no attributes all four stay false, so dispatchDraw
     * draws the children without any mask.
     */
    private boolean topEnabled;
    private boolean bottomEnabled;
    private boolean leftEnabled;
    private boolean rightEnabled;

    /**
     * One paint per edge, each holding that edge's gradient shader once its update method has run.
     */
    private Paint topPaint;
    private Paint bottomPaint;
    private Paint leftPaint;
    private Paint rightPaint;

    /**
     * Bitmask of DIRTY_* bits; a set bit means that edge's rectangle and shader must be recomputed
     * before the next draw.
     */
    private int dirtyFlags;
    private Rect topRect;
    private Rect bottomRect;
    private Rect leftRect;
    private Rect rightRect;

    /**
     * These bit values are the same ones initAttributes tests in fel_edges: 1 top, 2 bottom, 4
     * left, 8 right.
     */
    private static final int DIRTY_TOP = 1;
    private static final int DIRTY_BOTTOM = 2;
    private static final int DIRTY_LEFT = 4;
    private static final int DIRTY_RIGHT = 8;

    /**
     * Only alpha matters under DST_IN, so black means fully kept. Fade-in runs from hidden at the
     * outer edge to kept further inward (top, left), and fade-out runs from kept to hidden at the
     * outer edge (bottom, right).
     */
    private static final int[] fadeInColors = {Color.TRANSPARENT, Color.BLACK};
    private static final int[] fadeOutColors = {Color.BLACK, Color.TRANSPARENT};

    /**
     * 初始化一些属性。如果attrs为null,那么就全部设置成杜撰的80dp,预制的四种
     * 渐变效果都是无效的。如果属性数组不为null，使用attributes。
     * @param attrs as set to this control
     * @param defStyle as set to this control
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {

        //预制四种边缘的渐变宽度是80dp。
        final int defaultLength = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.FadingEdgeLayout, defStyle, 0);
            // Example: a value of 5 sets bits 1 and 4, so top and left fade while bottom and right
            // stay sharp.
            int enabledEdges = a.getInt(R.styleable.FadingEdgeLayout_fel_edges, 0);
            topEnabled = (enabledEdges & 1) == 1;
            bottomEnabled = (enabledEdges & 2) == 2;
            leftEnabled = (enabledEdges & 4) == 4;
            rightEnabled = (enabledEdges & 8) == 8;

            // 这三个属性在xml里面表现为具体的dp值。
            topLength = a.getDimensionPixelSize(R.styleable.FadingEdgeLayout_fel_size_top, defaultLength);
            bottomLength = a.getDimensionPixelSize(R.styleable.FadingEdgeLayout_fel_size_bottom, defaultLength);
            leftLength = a.getDimensionPixelSize(R.styleable.FadingEdgeLayout_fel_size_left, defaultLength);
            // The styleable has no right size, so the right edge takes the default.
            rightLength = defaultLength;

            // Only enabled edges with a positive length are marked here; onSizeChanged marks edges
            // again when the first size is set.
            if (topEnabled && topLength > 0) {
                dirtyFlags |= DIRTY_TOP;
            }

            if (leftEnabled && leftLength > 0) {
                dirtyFlags |= DIRTY_LEFT;
            }

            if (bottomEnabled && bottomLength > 0) {
                dirtyFlags |= DIRTY_BOTTOM;
            }

            if (rightEnabled && rightLength > 0) {
                dirtyFlags |= DIRTY_RIGHT;
            }

            a.recycle();
        } else {
            topLength = defaultLength;
            bottomLength = defaultLength;
            leftLength = defaultLength;
            rightLength = defaultLength;
        }

        // DST_IN keeps the layer's pixels where the source is opaque and scales them by the
        // source's alpha, so a transparent gradient stop erases content there; all four paints
        // share this one mode object.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setXfermode(xfermode);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setXfermode(xfermode);

        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setXfermode(xfermode);

        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setXfermode(xfermode);

        // Gradient areas
        topRect = new Rect();
        leftRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Mark the edges whose padding changed so their gradients are rebuilt
        if (getPaddingLeft() != left) {
            dirtyFlags |= DIRTY_LEFT;
        }
        if (getPaddingTop() != top) {
            dirtyFlags |= DIRTY_TOP;
        }
        if (getPaddingRight() != right) {
            dirtyFlags |= DIRTY_RIGHT;
        }
        if (getPaddingBottom() != bottom) {
            dirtyFlags |= DIRTY_BOTTOM;
        }

        // The flags are set before super runs, so the layout and redraw that follow a padding
        // change already see them.
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // A width change flags left and right, whose lengths clamp to the width; a height change
        // flags top and bottom.
        if (w != oldW) {
            dirtyFlags |= DIRTY_LEFT;
            dirtyFlags |= DIRTY_RIGHT;
        }
        if (h != oldH) {
            dirtyFlags |= DIRTY_TOP;
            dirtyFlags |= DIRTY_BOTTOM;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //在四个边缘,如果有一个或以上设置需要渐变，则执行渐变
        final int width = getWidth();
        final int height = getHeight();
        final boolean drawEdge = topEnabled || bottomEnabled || leftEnabled || rightEnabled;

        // There is nothing to fade when the view is gone, has zero size or has no edge enabled, so
        // the children draw straight onto the canvas with no offscreen layer.
        if (getVisibility() == View.GONE || width == 0 || height == 0 || !drawEdge) {
            super.dispatchDraw(canvas);
            return;
        }

        // Rebuilding here, rather than when the flags are set, uses the size and padding that hold
        // for this frame.
        if ((dirtyFlags & DIRTY_TOP) == DIRTY_TOP) {
            dirtyFlags &= ~DIRTY_TOP;
            updateTopGradient();
        }

        if ((dirtyFlags & DIRTY_LEFT) == DIRTY_LEFT) {
            dirtyFlags &= ~DIRTY_LEFT;
            updateLeftGradient();
        }

        if ((dirtyFlags & DIRTY_BOTTOM) == DIRTY_BOTTOM) {
            dirtyFlags &= ~DIRTY_BOTTOM;
            updateBottomGradient();
        }

        if ((dirtyFlags & DIRTY_RIGHT) == DIRTY_RIGHT) {
            dirtyFlags &= ~DIRTY_RIGHT;
            updateRightGradient();
        }

        // The offscreen layer confines DST_IN to this view's own pixels; without it the gradients
        // would also erase whatever was drawn beneath the view.
        final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // Where two enabled edges meet at a corner both rectangles apply, so the corner's alpha is
        // the product of the two gradients.
        if (topEnabled && topLength > 0) {
            canvas.drawRect(topRect, topPaint);
        }

        if (bottomEnabled && bottomLength > 0) {
            canvas.drawRect(bottomRect, bottomPaint);
        }

        if (leftEnabled && leftLength > 0) {
            canvas.drawRect(leftRect, leftPaint);
        }

        if (rightEnabled && rightLength > 0) {
            canvas.drawRect(rightRect, rightPaint);
        }

        // Restoring composites the masked layer back onto the parent canvas.
        canvas.restoreToCount(saveCount);
    }

    private void updateTopGradient() {
        final int top = getPaddingTop();
        final int bottom = getHeight() - getPaddingBottom();
        final int l = getPaddingLeft();
        final int r = getWidth() - getPaddingRight();
        // Example: height 300, no padding and topLength 240 give length 240, so content fades from
        // invisible at y 0 to full at y 240; with a content height of 100 the fade is cut to 100.
        final int length = Math.min(topLength, bottom - top);

        topRect.set(l, top, r, top + length);

        LinearGradient gradient = new LinearGradient(l, top, l, top + length,
                fadeInColors, null, Shader.TileMode.CLAMP);
        topPaint.setShader(gradient);
    }

    private void updateLeftGradient() {
        final int left = getPaddingLeft();
        final int right = getWidth() - getPaddingRight();
        final int t = getPaddingTop();
        final int b = getHeight() - getPaddingBottom();
        // Same clamp as the top edge, taken across the content width.
        final int length = Math.min(leftLength, right - left);

        leftRect.set(left, t, left + length, b);

        LinearGradient gradient = new LinearGradient(left, t, left + length, t,
                fadeInColors, null, Shader.TileMode.CLAMP);
        leftPaint.setShader(gradient);
    }

    private void updateBottomGradient() {
        final int top = getPaddingTop();
        final int bottom = getHeight() - getPaddingBottom();
        final int l = getPaddingLeft();
        final int r = getWidth() - getPaddingRight();
        final int length = Math.min(bottomLength, bottom - top);
        // Example: height 300, bottom padding 20 and bottomLength 80 give bottom 280 and start
        // 200; the rectangle spans 200 to 280 and fades from full to invisible.
        final int start = bottom - length;
        bottomRect.set(l, start, r, start + length);

        LinearGradient gradient = new LinearGradient(l, start, l, start + length,
                fadeOutColors, null, Shader.TileMode.CLAMP);
        bottomPaint.setShader(gradient);
    }

    private void updateRightGradient() {
        final int left = getPaddingLeft();
        final int right = getWidth() - getPaddingRight();
        final int t = getPaddingTop();
        final int b = getHeight() - getPaddingBottom();
        final int length = Math.min(rightLength, right - left);
        // The right fade ends at the right padding line; for example, width 400, right padding 0
        // and length 100 give a rectangle from x 300 to 400.
        final int start = right - length;

        rightRect.set(start, t, start + length, b);

        LinearGradient gradient = new LinearGradient(start, t, start + length, t,
                fadeOutColors, null, Shader.TileMode.CLAMP);
        rightPaint.setShader(gradient);
    }
}
