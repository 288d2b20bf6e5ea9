/*
 * Draws a bubble and arrow inside a fixed animWidth × animHeight area (13 × 26dp) whose size does
 * not depend on the view's measured size. onDraw picks a drawing path from the state. NORMAL draws
 * a circle of maxRadius centered on the area's right edge, plus the arrow. The PULL and RELEASE
 * paths build the same two-circle curved shape as PullingAnimView, interpolating the radii by
 * progress. The fill color depends on the host package name, and setBgColor can replace it. The
 * size fields are static, so the most recently constructed instance sets them for all instances;
 * callers read sizes through getAnimWidth, getAnimHeight and getNormalWidth.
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

@Instrumented
public class StickyAnimView extends View {

    private enum AnimState {
        NORMAL, PULL, RELEASE
    }

    private float bezierRatio;

    /**
     * Resting width in px (13dp), subtracted in the progress formula and returned by
     * getNormalWidth.
     */
    private static int normalWidth;
    private float leftRadius;

    private static int arrowMargin;
    private static int arrowHeight;
    private static int arrowPadding;

    private static int releaseThreshold;

    private static int widthOffset;

    private static int baseWidth;

    /**
     * As progress goes from 0 to 1, the right radius shrinks from maxRadius to minRadius and the
     * left radius grows from leftMinRadius to leftMaxRadius.
     */
    private static int minRadius;
    private static int maxRadius;
    private static int leftMaxRadius;
    private static int leftMinRadius;

    /**
     * The drawing area: circles are centered on its right edge and its vertical middle, whatever
     * the measured size.
     */
    private int animWidth;
    private int animHeight;

    private Paint fillPaint;
    private Paint bitmapPaint;

    private Bitmap arrowBitmap;
    private Bitmap flippedArrowBitmap;

    private RectF bitmapRect;

    private Matrix mMatrix;

    private float leftCenterX;

    private float centerY;

    private float rightRadius;

    private float rightCenterX;

    private float rightCenterY;

    private Path path;
    private int backDistance;
    private long backStartTime;
    private long backEndTime;
    private long bezierBackDur;

    boolean animating = false;

    private AnimState state = AnimState.NORMAL;

    public StickyAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StickyAnimView(Context context) {
        this(context, null);
    }

    public StickyAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        animWidth = dipToPx(context, 13);
        animHeight = dipToPx(context, 26);
        releaseThreshold = dipToPx(context, 13);
        widthOffset = dipToPx(context, 13);
        baseWidth = dipToPx(context, 200);
        normalWidth = dipToPx(context, 13);
        leftRadius = normalWidth / 2;
        arrowHeight = dipToPx(context, 11);
        arrowMargin = dipToPx(context, 7);
        arrowPadding = dipToPx(context, 2);

        minRadius = dipToPx(context, 7);
        maxRadius = dipToPx(context, 13);
        leftMaxRadius = dipToPx(context, 13);
        leftMinRadius = dipToPx(context, 7);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // One fixed color is used when the package name equals a fixed value, another otherwise.
        if (context.getPackageName().equals("com.baidu.haokan")) {
            fillPaint.setColor(Color.parseColor("#FFCA00"));
        } else {
            fillPaint.setColor(Color.parseColor("#FF0050"));
        }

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
        flippedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), mMatrix, true);

        // This makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    public int getAnimWidth() {
        return animWidth;
    }

    public int getAnimHeight() {
        return animHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring applies; the measured width becomes part of the progress denominator.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
        // With a 13dp radius centered at (13dp, 13dp), the circle's left half covers the 13 × 26dp
        // area, up to rounding.
        rightRadius = maxRadius;
        rightCenterY = animHeight / 2;
        rightCenterX = animWidth;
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
        //Stick出现的时候
        path.reset();
        // Progress is the share of the span from normalWidth to the measured width that animWidth
        // covers.
        float progress = (animWidth - normalWidth) * 1.0f / (getMeasuredWidth() - normalWidth);
        // At progress 0.5 and density 3, with radii of 21 and 39px, the left radius is 21 + 18·0.5
        // = 30 and the right radius is 39 − 18·0.5 = 30.
        leftRadius = leftMinRadius + (leftMaxRadius - leftMinRadius) * progress;
        leftCenterX = leftRadius;
        centerY = animHeight / 2;
        canvas.drawCircle(leftCenterX, centerY, leftRadius, fillPaint);

        rightRadius = maxRadius + (minRadius - maxRadius) * progress;
        rightCenterX = animWidth;
        rightCenterY = animHeight / 2;
        canvas.drawCircle(rightCenterX, rightCenterY, rightRadius, fillPaint);

        float p11x = leftCenterX;
        float p11y = centerY - leftRadius;
        float p12x = leftCenterX;
        float p12y = centerY + leftRadius;

        float p21x = rightCenterX;
        float p21y = rightCenterY - rightRadius;
        float p22x = rightCenterX;
        float p22y = rightCenterY + rightRadius;
        // The control x sits at 2.5 left radii. The neck pinches inward by r·leftRadius, and r
        // stops growing at 0.5.
        float controlX = 5 * leftRadius / 2;
        float r = progress < 0.5 ? progress : 0.5f;
        float c1y = p11y + r * leftRadius;
        float c2y = p12y - r * leftRadius;

        // This closed contour runs down the left diameter, curves to the right circle's bottom,
        // rises along the right diameter and curves back, and is filled so it merges with both
        // circles.
        path.moveTo(p11x, p11y);
        path.lineTo(p12x, p12y);
        path.quadTo(controlX, c2y, p22x, p22y);
        path.lineTo(p21x, p21y);
        path.quadTo(controlX, c1y, p11x, p11y);
        canvas.drawPath(path, fillPaint);

        return progress;
    }

    private void drawArrow(Canvas canvas, Bitmap arrow) {
        // The arrow box is arrowMargin wide and arrowHeight tall, ends arrowPadding left of
        // animWidth, and is centered within animHeight.
        bitmapRect.set(getAnimWidth() - arrowMargin - arrowPadding,
                animHeight / 2 - arrowHeight / 2,
                getAnimWidth() - arrowPadding,
                animHeight / 2 + arrowHeight / 2);

        canvas.drawBitmap(arrow, null, bitmapRect, bitmapPaint);
    }

    private void drawScaledArrow(Canvas canvas, float factor, Bitmap arrow) {
        // The cap keeps the arrow at no less than 80% of its size. For example, at density 3
        // (margin 21, height 33) and factor 0.2, the box is 16.8 × 26.4; with rightCenterX and
        // maxRadius both 39, its left edge is 39 − 16.8 − 11.1 = 11.1 and its top is (78 − 26.4)/2
        // = 25.8.
        if (factor > 0.2) {
            factor = 0.2f;
        }
        // the arrow shrinks with the factor and stays centred in the right circle
        float scaledWidth = arrowMargin * (1 - factor);
        float scaledHeight = arrowHeight * (1 - factor);
        float left = rightCenterX - scaledWidth - (maxRadius - scaledWidth) / 2;
        float top = (animHeight - scaledHeight) / 2;
        bitmapRect.set(left, top, scaledWidth + left, scaledHeight + top);

        canvas.drawBitmap(arrow, null, bitmapRect, bitmapPaint);
    }

    public void setBezierBackDur(long dur) {
        // Duration in ms that getBezierBackRatio divides by.
        bezierBackDur = dur;
    }

    /**
     * The back distance is scaled by the elapsed-time ratio, then truncated to int.
     */
    private int getBezierDelta() {
        bezierRatio = getBezierBackRatio();
        return (int) (backDistance * bezierRatio);
    }

    public void setBgColor(int color) {
        fillPaint.setColor(color);
    }

    private float getBezierBackRatio() {
        // The result is the elapsed fraction in [0,1]. Once the end time has passed it returns 1
        // without dividing.
        if (System.currentTimeMillis() >= backEndTime) {
            return 1.0f;
        } else {
            return Math.min(1.0f, (System.currentTimeMillis() - backStartTime) / (float) bezierBackDur);
        }
    }

    /**
     * The cast truncates the pixel value toward zero.
     */
    private static int dipToPx(Context context, int dip) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The value is static, so this returns the size set by the most recently constructed instance.
     */
    public int getNormalWidth() {
        return normalWidth;
    }

}
