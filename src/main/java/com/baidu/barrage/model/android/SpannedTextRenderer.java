/*
 * Measures and draws barrages that carry styled text through a StaticLayout built once per barrage
 * in measure and looked up again in drawText. A barrage without styled text, or one with no stored
 * layout, falls back to the superclass.
 */
package com.baidu.barrage.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.baidu.barrage.model.Barrage;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws a barrage's styled text (spannedText) on one line; barrages without it are drawn plain.
 */
public class SpannedTextRenderer extends DefaultBarrageConfig {

    /**
     * Keyed weakly, so an entry lasts only while the barrage is referenced elsewhere; WeakHashMap
     * is not synchronized, so every access holds the map's own lock.
     */
    private final Map<Barrage, StaticLayout> layouts = new WeakHashMap<>();

    @Override
    public void measure(Barrage barrage, TextPaint paint) {
        if (barrage.spannedText == null) {
            super.measure(barrage, paint);
            return;
        }
        CharSequence text = barrage.spannedText;
        // Rounded up so the whole text fits on one line, e.g. a desired width of 120.3 px becomes
        // 121.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // At least 1 px wide even for empty text; the paint is a copy that drawText overwrites
        // with the current paint.
        StaticLayout layout = new StaticLayout(text, new TextPaint(paint), Math.max(textWidth, 1),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        synchronized (layouts) {
            layouts.put(barrage, layout);
        }
        // Vertical padding counts above and below, e.g. a 40 px layout with 6 px padding gives
        // height 52.
        barrage.width = textWidth + barrage.getLeftPadding() + barrage.getRightPadding();
        barrage.height = layout.getHeight() + 2 * barrage.getVerticalPadding();
    }

    @Override
    protected void drawText(Barrage barrage, Canvas canvas, float left, float top, TextPaint paint) {
        StaticLayout layout;
        synchronized (layouts) {
            layout = layouts.get(barrage);
        }
        if (barrage.spannedText == null || layout == null) {
            super.drawText(barrage, canvas, left, top, paint);
            return;
        }
        // Changes to color or alpha made since measuring reach the layout's own paint before it
        // draws.
        layout.getPaint().set(paint);
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
