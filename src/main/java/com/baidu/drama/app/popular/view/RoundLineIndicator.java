/*
 * Draws one filled rounded bar under a pager's tabs and slides it as the pager scrolls. R stores
 * the list of per-position entries. Each call to a looks up the entries for position and position
 * + 1 and places rect's left, right and bottom between them by positionOffset. It can also set the
 * paint color from colors, then invalidates so onDraw paints rect with roundRadius.
 */
package com.baidu.drama.app.popular.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2;

public class RoundLineIndicator extends View implements IPagerIndicator {

    /**
     * Anti-aliased fill paint. Its color is changed only in a, and only when colors is non-empty;
     * getPaint exposes it so a caller can set a fixed color instead.
     */
    private Paint mPaint;
    private float yOffset;
    /**
     * Added twice to each right edge in a, so it widens the bar on the right only; the left edge
     * never moves by it.
     */
    private float xOffset;
    /**
     * Bar thickness in px, 3 dp by default; a always places top this far above the interpolated
     * bottom.
     */
    private float lineHeight;
    /**
     * Used as both the x and y corner radius; the default 0 gives square corners.
     */
    private float roundRadius;
    /**
     * startInterpolator shapes the left edge's travel, while endInterpolator shapes the right edge
     * and the bottom. Different curves make the two edges move at different rates, so the width
     * changes mid-scroll.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<a_2> positionDataList;
    private List<Integer> colors;
    /**
     * Reused every frame: a writes it and onDraw reads it. It stays empty until the first a call,
     * so nothing visible is drawn before then.
     */
    private RectF rect = new RectF();

    public RoundLineIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3.0);

        roundRadius = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(rect, roundRadius, roundRadius, mPaint);
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        // With no entries there is nothing to place the bar on, so rect keeps its previous bounds.
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }

        if (colors != null && colors.size() > 0) {
            // Math.abs and modulo make the colors cycle. With 2 colors and position 3, the current
            // color is index 1 and the next is index 0.
            int currentColor = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            int color = net.lucode.hackware.magicindicator.buildins.a_2.f(positionOffset, currentColor, nextColor);
            mPaint.setColor(color);
        }

        // 计算锚点位置
        a_2 current = net.lucode.hackware.magicindicator.a_2.m(positionDataList, position);
        a_2 next = net.lucode.hackware.magicindicator.a_2.m(positionDataList, position + 1);
        // Each edge starts at its current value and moves toward the next entry's value as
        // positionOffset goes from 0 to 1.
        float leftX = current.yg;
        float nextLeftX = next.yg;
        // Right edge is yg + gum - bWp + 2 * xOffset; for example 100 + 80 - 20 + 2 * 5 = 170.
        float rightX = current.yg + current.gum - current.bWp + xOffset * 2;
        float nextRightX = next.yg + next.gum - next.bWp + xOffset * 2;

        // With the linear default, leftX 100, nextLeftX 200 and offset 0.5 give a left edge of
        // 150.
        rect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        rect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // Bottom reuses endInterpolator, so its vertical movement follows the right edge's curve.
        rect.bottom = current.gun + (next.gun - current.gun) * endInterpolator.getInterpolation(positionOffset);
        rect.top = rect.bottom - lineHeight;

        invalidate();
    }

    @Override
    public void eQ(int position) {

    }

    @Override
    public void eR(int position) {

    }

    @Override
    public void R(List<a_2> dataList) {
        // Kept as given; a reads it on every scroll callback.
        positionDataList = dataList;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yo) {
        yOffset = yo;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xo) {
        xOffset = xo;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float height) {
        lineHeight = height;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float radius) {
        roundRadius = radius;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(Integer... colors) {
        // Arrays.asList returns a fixed-size list backed by the array. Calling this with no
        // arguments gives an empty list, which makes a skip coloring.
        this.colors = Arrays.asList(colors);
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    /**
     * Null falls back to linear so that a never calls into a null interpolator.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
        if (this.endInterpolator == null) {
            this.endInterpolator = new LinearInterpolator();
        }
    }


}
