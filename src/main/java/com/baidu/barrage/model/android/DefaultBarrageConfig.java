package com.baidu.barrage.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.baidu.barrage.model.Barrage;

/**
 * The plain renderer: measures a barrage's text and draws it with its colour and shadow, inside its
 * paddings. Subclasses draw a background through drawBackground.
 */
public class DefaultBarrageConfig {

    /**
     * Told before a barrage is measured, so its content can be brought up to date.
     */
    public interface Proxy {
        void prepareDrawing(Barrage barrage);
    }

    private static final float SHADOW_RADIUS = 3f;

    public void measure(Barrage barrage, TextPaint paint) {
        float textWidth = 0;
        if (barrage.text != null) {
            textWidth = paint.measureText(barrage.text);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        barrage.width = textWidth + barrage.getLeftPadding() + barrage.getRightPadding();
        barrage.height = metrics.descent - metrics.ascent + 2 * barrage.getVerticalPadding();
    }

    /**
     * Draws the barrage with its top left corner at (left, top).
     */
    public void draw(Barrage barrage, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(barrage, canvas, left, top);
        paint.setColor(barrage.textColor);
        paint.setShadowLayer(SHADOW_RADIUS, 0, 0, barrage.shadowColor);
        drawText(barrage, canvas, left + barrage.getLeftPadding(), top + barrage.getVerticalPadding(), paint);
        paint.clearShadowLayer();
    }

    protected void drawBackground(Barrage barrage, Canvas canvas, float left, float top) {
    }

    protected void drawText(Barrage barrage, Canvas canvas, float left, float top, TextPaint paint) {
        if (barrage.text == null) {
            return;
        }
        canvas.drawText(barrage.text, left, top - paint.getFontMetrics().ascent, paint);
    }
}
