/*
 * Draws a filled bubble with an arrow bitmap at the view's right edge, shaped by the width the
 * view is laid out at. onLayout sorts the measured width into NORMAL, PULL or RELEASE using
 * normalWidth and releaseThreshold, and onDraw then picks a drawing path from that state. In PULL
 * and RELEASE, drawPullProgress turns the width into a progress value. It draws a growing left
 * circle and a shrinking right circle joined by two quadratic curves, and returns the progress,
 * which scales the arrow. RELEASE draws the arrow rotated 180°. The size fields are static, so
 * each new instance overwrites them for all instances. startBackAnimation forces RELEASE and
 * records the timing that the ratio helpers read.
 */
package com.baidu.hao123.framework.widget.pullleftrefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;

/**
 * 拉动动画
 * 
 */
@Instrumented
public class PullingAnimView extends View {

    private enum AnimState {
        NORMAL, PULL, RELEASE
    }

    /**
     * Resting size in px (20dp): the right circle's radius at rest, and the width at or below
     * which the state stays NORMAL.
     */
    private static int normalWidth;

    private static int arrowMargin;
    private static int arrowHeight;
    private static int arrowPadding;

    /**
     * Extra width beyond normalWidth at which the state moves from PULL to RELEASE.
     */
    private static int releaseThreshold;

    /**
     * Added to baseWidth to cap the measured width, and subtracted from the width in
     * startBackAnimation.
     */
    private static int widthOffset;

    private static int baseWidth;

    /**
     * Divisor of the pull progress: a width of normalWidth + maxPull gives progress 1.
     */
    private static int maxPull;

    private Paint fillPaint;
    private Paint bitmapPaint;

    private Bitmap arrowBitmap;
    private Bitmap flippedArrowBitmap;

    private RectF bitmapRect;

    private Matrix mMatrix;

    /**
     * Radius of the left circle; drawPullProgress recomputes it on each pull draw.
     */
    private float bubbleRadius;

    private float leftCenterX;

    private float centerY;

    private float rightRadius;

    private float rightCenterX;

    private float rightCenterY;

    private Path path;

    private float initialOffset;
    private float pullRange;
    private float bezierRatio;
    private int mWidth;
    private int mHeight;
    private int backDistance;
    private long backStartTime;
    private long backEndTime;
    private long bezierBackDur;

    boolean animating = false;

    private AnimState state = AnimState.NORMAL;

    {
        // The instance initializer runs before each constructor body, so both values are set
        // before init and the first layout; the float widths are truncated to int.
        maxPull = (int) PullLeftRefreshLayout.maxPullWidth;
        releaseThreshold = (int) PullLeftRefreshLayout.scanHintWidth;
    }

    public PullingAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PullingAnimView(Context context) {
        this(context, null);
    }

    public PullingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        widthOffset = dipToPx(context, 20);
        baseWidth = dipToPx(context, 200);
        normalWidth = dipToPx(context, 20);
        // This is integer division, so an odd pixel width drops the half: 21px gives 10.
        bubbleRadius = normalWidth / 2;
        arrowHeight = dipToPx(context, 14);
        arrowMargin = dipToPx(context, 10);
        arrowPadding = dipToPx(context, 2);
        initialOffset = normalWidth - bubbleRadius;
        pullRange = maxPull;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#FFCA00"));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.parseColor("#FFFFFF"));

        int arrowResId = R.drawable.ic_left_arrow;
        mMatrix = new Matrix();
        mMatrix.postRotate(180);

        path = new Path();
        bitmapRect = new RectF();

        arrowBitmap = XrayBitmapInstrument.decodeResource(getResources(), arrowResId);
        // A 180°-rotated copy is made once here, so the RELEASE draws need no per-frame
        // allocation.
        flippedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), mMatrix, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The width is capped at baseWidth + widthOffset (220dp) and the parent's mode is kept;
        // the height is untouched. For example, at density 2 the cap is 440px, so an offer of
        // 600px becomes 440.
        if (width > baseWidth + widthOffset) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(baseWidth + widthOffset, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        // The state is derived only when the bounds change; otherwise the previous state stays. A
        // width exactly equal to normalWidth is not greater than it, so it stays NORMAL.
        if (isChanged) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();

            state = AnimState.NORMAL;
            if (mWidth > normalWidth && mWidth < normalWidth + releaseThreshold) {
                state = AnimState.PULL;
            } else if (mWidth >= normalWidth + releaseThreshold) {
                state = AnimState.RELEASE;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (state) {
            case NORMAL:
                drawNormal(canvas);

                break;
            case PULL:
                drawPull(canvas);

                break;
            case RELEASE:
                drawRelease(canvas);

                break;
            default:
                break;
        }
    }

    private void drawNormal(Canvas canvas) {
        // The circle is centered on the right edge, so only its left half falls inside the view.
        rightRadius = normalWidth;
        rightCenterY = mHeight / 2;
        rightCenterX = mWidth;
        canvas.drawCircle(rightCenterX, rightCenterY, rightRadius, fillPaint);

        drawArrow(canvas, arrowBitmap);
    }

    private void drawPull(Canvas canvas) {
        drawScaledArrow(canvas, drawPullProgress(canvas), arrowBitmap);
    }

    private void drawRelease(Canvas canvas) {
        drawScaledArrow(canvas, drawPullProgress(canvas), flippedArrowBitmap);
    }

    private float drawPullProgress(Canvas canvas) {
        // 画贝塞尔图形区域
        path.reset();
        // Progress is not clamped. For example, with normalWidth 40px, maxPull 200px and a width
        // of 140px, progress is 0.5, the left radius is 20 + 40·0.5/2 = 30, and the right radius
        // is 40 − 20·0.5 = 30.
        float progress = (float) ((mWidth - normalWidth) * 1.0 / maxPull);
        bubbleRadius = normalWidth / 2 + normalWidth * progress / 2;
        // Centering at x = radius makes the left circle touch the view's left edge.
        leftCenterX = bubbleRadius;
        centerY = mHeight / 2;
        canvas.drawCircle(leftCenterX, centerY, bubbleRadius, fillPaint);

        rightRadius = normalWidth - (normalWidth / 2) * progress;
        rightCenterY = mHeight / 2;
        rightCenterX = mWidth;
        canvas.drawCircle(rightCenterX, rightCenterY, rightRadius, fillPaint);
        // The curve endpoints are the top and bottom points of each circle's vertical diameter.
        float p11x = leftCenterX;
        float p11y = centerY - bubbleRadius;
        float p12x = leftCenterX;
        float p12y = centerY + bubbleRadius;
        float p21x = rightCenterX;
        float p21y = rightCenterY - rightRadius;
        float p22x = rightCenterX;
        float p22y = rightCenterY + rightRadius;

        // The control x sits at 2.5 left radii. The curves pinch inward by r·bubbleRadius, and r
        // stops growing at 0.5; at radius 30 and progress 0.5, controlX is 75 and the upper
        // control sits 15px below the top.
        float controlX = 5 * bubbleRadius / 2;
        float r = progress < 0.5 ? progress : 0.5f;
        float c1y = p11y + r * bubbleRadius;
        float c2y = p12y - r * bubbleRadius;

        // This closed contour runs down the left diameter, curves to the right circle's bottom,
        // rises along the right diameter and curves back. It is filled with the circles' paint, so
        // the three shapes merge.
        path.moveTo(p11x, p11y);
        path.lineTo(p12x, p12y);
        path.quadTo(controlX, c2y, p22x, p22y);
        path.lineTo(p21x, p21y);
        path.quadTo(controlX, c1y, p11x, p11y);
        canvas.drawPath(path, fillPaint);
        return progress;
    }

    private void drawArrow(Canvas canvas, Bitmap arrow) {
        // The arrow box is arrowMargin wide and arrowHeight tall, ends arrowPadding before the
        // right edge, and is centered vertically.
        bitmapRect.set(getMeasuredWidth() - arrowMargin - arrowPadding,
                mHeight / 2 - arrowHeight / 2,
                getMeasuredWidth() - arrowPadding,
                mHeight / 2 + arrowHeight / 2);

        canvas.drawBitmap(arrow, null, bitmapRect, bitmapPaint);
    }

    private void drawScaledArrow(Canvas canvas, float factor, Bitmap arrow) {
        // The factor is capped at 0.8. The left edge moves right by arrowMargin/4·factor, and the
        // top and bottom each move in by arrowHeight/8·factor, both using integer division. For
        // example, with a margin of 30 and a height of 42, the box shifts 7·0.8 = 5.6px and
        // shrinks 5·0.8 = 4px per edge.
        if (factor > 0.8) {
            factor = 0.8f;
        }

        bitmapRect.set(getMeasuredWidth() - arrowMargin - arrowPadding + arrowMargin / 4 * factor,
                mHeight / 2 - arrowHeight / 2 + arrowHeight / 8 * factor,
                getMeasuredWidth() - arrowPadding,
                mHeight / 2 + arrowHeight / 2 - arrowHeight / 8 * factor);

        canvas.drawBitmap(arrow, null, bitmapRect, bitmapPaint);
    }

    /**
     * This forces RELEASE and opens a time window of bezierBackDur. If the layout requested here
     * changes the bounds, onLayout re-derives the state from the new width.
     */
    public void startBackAnimation() {
        state = AnimState.RELEASE;
        backStartTime = System.currentTimeMillis();
        backEndTime = backStartTime + bezierBackDur;
        backDistance = mWidth - widthOffset;
        animating = false;
        requestLayout();
    }

    /**
     * The value is read when startBackAnimation runs, so it must be set before that call to affect
     * backEndTime.
     */
    public void setBezierBackDur(long dur) {
        bezierBackDur = dur;
    }

    /**
     * The back distance is scaled by the elapsed-time ratio: 200px at a ratio of 0.25 gives 50.
     */
    private int getBezierDelta() {
        bezierRatio = getBezierBackRatio();
        return (int) (backDistance * bezierRatio);
    }

    public void setBgColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * The result is the elapsed fraction in [0,1]. With a duration of 0, the end time equals the
     * start time, so the first branch returns 1 before any division.
     */
    private float getBezierBackRatio() {
        if (System.currentTimeMillis() >= backEndTime) {
            return 1.0f;
        } else {
            return Math.min(1.0f, (System.currentTimeMillis() - backStartTime) / (float) bezierBackDur);
        }
    }

    /**
     * The cast truncates: 20dp at density 2.625 is 52.5, which gives 52.
     */
    private static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics());
    }

}
