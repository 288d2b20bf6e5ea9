package com.pridatec.imagebrowser.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that the user can zoom (pinch or double tap, 1x to 3x) and move while zoomed. The
 * zoom is a matrix drawn over the drawee's own fit of the image; update gives the image's size,
 * which keeps the zoomed image from leaving the view.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix zoomMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private PhotoGestureDetector scaleDragDetector;
    private GestureDetector tapDetector;
    private OverScroller scroller;
    private FlingRunnable flingRunnable;

    private OnViewTapListener viewTapListener;
    private OnLongClickListener longClickListener;

    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDragDetector = new PhotoGestureDetector(context, this);
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoDraweeView.this);
                }
            }
        });
    }

    /**
     * The decoded image's size; the zoom starts over at 1x.
     */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        zoomMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Long presses are told by the gesture detector, since this view takes all touches itself.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelFling();
            // While zoomed the drag belongs to this view; at 1x a parent may take it (swipe to
            // close, paging).
            requestParentIntercept(getScale() > MIN_SCALE);
        }
        scaleDragDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoomMatrix.reset();
            applyMatrix();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDragDetector.isScaling()) {
            return;
        }
        zoomMatrix.postTranslate(dx, dy);
        applyMatrix();
        // Hand the gesture back to the parent once the image's edge is reached.
        RectF rect = getDisplayRect();
        boolean atEdge = rect == null || (dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getWidth());
        requestParentIntercept(!atEdge && getScale() > MIN_SCALE);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        cancelFling();
        flingRunnable = new FlingRunnable(rect, (int) velocityX, (int) velocityY);
        post(flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            zoomMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    private void requestParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Where the image is drawn now: the drawee's centred fit mapped by the zoom; null before the
     * image's size is known.
     */
    private RectF getDisplayRect() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        float fit = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float width = imageWidth * fit;
        float height = imageHeight * fit;
        displayRect.set((viewWidth - width) / 2, (viewHeight - height) / 2,
                (viewWidth + width) / 2, (viewHeight + height) / 2);
        zoomMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the image over the view: a side smaller than the view is centred, a larger one may
     * not leave a gap at its edges.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            zoomMatrix.postTranslate(dx, dy);
        }
        invalidate();
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            removeCallbacks(flingRunnable);
            scroller.forceFinished(true);
            flingRunnable = null;
        }
    }

    /**
     * Scrolls the zoomed image on after a fling; the scroller works in the image's offset from
     * the view's top left, which is why the detector hands over the velocity with its sign
     * flipped.
     */
    private class FlingRunnable implements Runnable {
        private int currentX;
        private int currentY;

        FlingRunnable(RectF rect, int velocityX, int velocityY) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            currentX = Math.round(-rect.left);
            currentY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            int minX = Math.min(0, maxX);
            int minY = Math.min(0, maxY);
            scroller.fling(currentX, currentY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            zoomMatrix.postTranslate(currentX - newX, currentY - newY);
            applyMatrix();
            currentX = newX;
            currentY = newY;
            postOnAnimation(this);
        }
    }
}
