// Stand-in for MagicIndicator's line indicator (net.lucode.hackware, not served), under the name
// the app calls it by: a rounded line under the selected tab that slides and changes colour with
// the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class a_2 extends View implements IPagerIndicator {
    /** The line spans the whole tab. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line spans the tab's text. */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth long, centred under the text. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private List<net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2> positions;
    private List<Integer> colors;
    private int mode = MODE_MATCH_EDGE;
    private int lineWidth;
    private int lineHeight;
    private int yOffset;

    public a_2(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        lineWidth = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = lineHeight / 2f;
        // The corner radius is always half the line height here, while the library's line
        // indicator uses a settable round radius that defaults to 0, so its line has square ends
        // unless set.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            int current = colors.get(Math.abs(position) % colors.size());
            int next = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor(net.lucode.hackware.magicindicator.buildins.a_2.f(positionOffset, current, next));
        }
        float[] current = span(net.lucode.hackware.magicindicator.a_2.m(positions, position));
        float[] next = span(net.lucode.hackware.magicindicator.a_2.m(positions, position + 1));
        // The library eases these edges with settable start and end interpolators that default to
        // linear, and adds a settable x offset; this stub is always linear and has no x offset.
        rect.left = current[0] + (next[0] - current[0]) * positionOffset;
        rect.right = current[1] + (next[1] - current[1]) * positionOffset;
        rect.bottom = getHeight() - yOffset;
        rect.top = rect.bottom - lineHeight;
        invalidate();
    }

    private float[] span(net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2 position) {
        switch (mode) {
            case MODE_WRAP_CONTENT:
                return new float[]{position.bWp, position.gum};
            case MODE_EXACTLY:
                float center = (position.bWp + position.gum) / 2f;
                return new float[]{center - lineWidth / 2f, center + lineWidth / 2f};
            default:
                return new float[]{position.yg, position.right};
        }
    }

    @Override
    public void eQ(int position) {
    }

    @Override
    public void eR(int state) {
    }

    @Override
    public void R(List<net.lucode.hackware.magicindicator.buildins.commonnavigator.c.a_2> positions) {
        this.positions = positions;
    }
}
