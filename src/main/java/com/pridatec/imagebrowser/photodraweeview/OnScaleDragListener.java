package com.pridatec.imagebrowser.photodraweeview;

/**
 * Gestures PhotoGestureDetector recognises: a drag by (dx, dy), a fling from (startX, startY)
 * with the given velocity, a pinch by scaleFactor around (focusX, focusY), and the pinch's end.
 */
public interface OnScaleDragListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
