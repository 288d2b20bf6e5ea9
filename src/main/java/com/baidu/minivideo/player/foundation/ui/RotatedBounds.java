/*
 * Computes the axis-aligned bounding box of a width-by-height rectangle anchored at the origin
 * after turning it about its centre. The constructor caches the centre and the four unrotated
 * corners. setRotation rotates each corner into a reusable array and grows the box to enclose
 * them, and getRotatedRect hands out that same box. Before any rotation is set, the box equals the
 * unrotated rectangle.
 */
package com.baidu.minivideo.player.foundation.ui;

import android.graphics.PointF;
import android.graphics.RectF;

public final class RotatedBounds {
    private RectF originalRect;
    private RectF rotatedRect;
    private float width;
    private float height;

    private PointF center;
    private PointF[] originalCorners;
    private PointF[] rotatedCorners;

    public RotatedBounds(float width, float height) {
        this.width = width;
        this.height = height;
        originalRect = new RectF(0.0F, 0.0F, this.width, this.height);
        rotatedRect = new RectF(originalRect);
        center = new PointF(originalRect.centerX(), originalRect.centerY());
        originalCorners = new PointF[]{new PointF(originalRect.left, originalRect.top),
                new PointF(originalRect.right, originalRect.top),
                new PointF(originalRect.right, originalRect.bottom),
                new PointF(originalRect.left, originalRect.bottom)};
        rotatedCorners = new PointF[]{new PointF(originalRect.left, originalRect.top),
                new PointF(originalRect.right, originalRect.top),
                new PointF(originalRect.right, originalRect.bottom),
                new PointF(originalRect.left, originalRect.bottom)};
    }

    /**
     * Angles are absolute, measured from the unrotated corners, so repeated calls never
     * accumulate. Example: a 100 by 50 rectangle at π/2 about (50, 25) gives corners (75,-25),
     * (75,75), (25,75) and (25,-25), so the box is (25, -25, 75, 75).
     */
    public final void setRotation(float radians) {
        // Starting from a zero-size box at the centre lets min and max grow it outward, so the
        // centre always lies inside the result.
        rotatedRect.set(center.x, center.y, center.x, center.y);
        PointF[] corners = originalCorners;
        int count = corners.length;

        for (int i = 0; i < count; ++i) {
            PointF point = corners[i];
            rotatePoint(point, rotatedCorners[i], center, radians);
            rotatedRect.left = Math.min(rotatedRect.left, rotatedCorners[i].x);
            rotatedRect.right = Math.max(rotatedRect.right, rotatedCorners[i].x);
            rotatedRect.top = Math.min(rotatedRect.top, rotatedCorners[i].y);
            rotatedRect.bottom = Math.max(rotatedRect.bottom, rotatedCorners[i].y);
        }

    }

    /**
     * Standard 2D rotation about the pivot, written into out; in y-down screen coordinates,
     * positive radians turn clockwise.
     */
    private final PointF rotatePoint(PointF point, PointF out, PointF pivot, float radians) {
        double angle = (double) radians;
        out.set((float) ((double) (point.x - pivot.x) * Math.cos(angle) - (double) (point.y - pivot.y) * Math.sin(angle) + (double) pivot.x), (float) ((double) (point.x - pivot.x) * Math.sin(angle) + (double) (point.y - pivot.y) * Math.cos(angle) + (double) pivot.y));
        return out;
    }

    /**
     * Returns the live internal RectF, which later setRotation calls overwrite, so copy it to keep
     * a value.
     */
    public final RectF getRotatedRect() {
        return rotatedRect;
    }
}
