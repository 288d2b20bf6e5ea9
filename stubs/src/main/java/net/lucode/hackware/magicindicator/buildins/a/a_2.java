// Stand-in for a MagicIndicator dot navigator (net.lucode.hackware, not served), under the name
// the app calls it by: a centred row of small marks, one per page, the selected one filled and the
// others outlined; drawn as rhombi or as circles.
package net.lucode.hackware.magicindicator.buildins.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Draws a centred row of outlined marks, circles or rhombi, one per page, then one filled mark at
 * scrollPosition. With follow touch on, the filled mark slides fractionally as onPageScrolled
 * reports the drag; otherwise it jumps when eQ reports a selection. The setters only store values,
 * and notifyDataSetChanged remeasures and redraws, resetting a selection at or past the new count
 * to zero.
 */
public class a_2 extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float radius;
    private final float spacing;
    private int trigonCount;
    private int trigonColor = Color.WHITE;
    private boolean drawRhombus;
    private boolean followTouch = true;
    private int selectedIndex;
    private float scrollPosition;

    public a_2(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
    }

    public void setTrigonCount(int trigonCount) {
        this.trigonCount = trigonCount;
    }

    public void setTrigonColor(int trigonColor) {
        this.trigonColor = trigonColor;
    }

    public void setDrawRhombus(boolean drawRhombus) {
        this.drawRhombus = drawRhombus;
    }

    /** With follow touch on, the filled mark slides along while the pager is dragged. */
    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void notifyDataSetChanged() {
        if (selectedIndex >= trigonCount) {
            selectedIndex = 0;
        }
        scrollPosition = selectedIndex;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (trigonCount * radius * 2 + Math.max(0, trigonCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2 + paint.getStrokeWidth() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (trigonCount <= 0) {
            return;
        }
        paint.setColor(trigonColor);
        float rowWidth = trigonCount * radius * 2 + (trigonCount - 1) * spacing;
        float startX = (getWidth() - rowWidth) / 2f + radius;
        float centerY = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < trigonCount; i++) {
            drawMark(canvas, startX + i * (radius * 2 + spacing), centerY);
        }
        paint.setStyle(Paint.Style.FILL);
        drawMark(canvas, startX + scrollPosition * (radius * 2 + spacing), centerY);
    }

    private void drawMark(Canvas canvas, float centerX, float centerY) {
        if (drawRhombus) {
            path.reset();
            path.moveTo(centerX, centerY - radius);
            path.lineTo(centerX + radius, centerY);
            path.lineTo(centerX, centerY + radius);
            path.lineTo(centerX - radius, centerY);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    @Override
    public void SW() {
    }

    @Override
    public void SX() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (followTouch && trigonCount > 0) {
            scrollPosition = Math.min(trigonCount - 1, position + positionOffset);
            invalidate();
        }
    }

    @Override
    public void eQ(int position) {
        selectedIndex = position;
        if (!followTouch || trigonCount == 0) {
            scrollPosition = position;
            invalidate();
        }
    }

    @Override
    public void eR(int state) {
    }
}
