/*
 * Turns a view's raw touch events into pinch-scale, drag and fling callbacks on an
 * OnScaleDragListener. onTouchEvent first passes every event to the platform ScaleGestureDetector,
 * whose callbacks forward scale changes to the listener. It then updates which pointer is tracked,
 * and only after that does it handle the action as a drag or fling. The active pointer, last touch
 * position, drag flag and VelocityTracker persist across events: the tracker lives from
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Callers can ask whether a scale or drag is in
 * progress through isScaling and isDragging.
 */
package com.pridatec.imagebrowser.photodraweeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class PhotoGestureDetector implements ScaleGestureDetector.OnScaleGestureListener
{
	/**
	 * Marks that no pointer is tracked; it is set after ACTION_UP or ACTION_CANCEL.
	 */
	private static final int INVALID_POINTER_ID = -1;
	private final ScaleGestureDetector scaleDetector;

	private VelocityTracker velocityTracker;
	private boolean isDragging;

	/**
	 * Position of the active pointer that the next ACTION_MOVE measures its delta from.
	 */
	float lastTouchX;
	float lastTouchY;
	/**
	 * Distance in pixels a pointer must move before the movement counts as a drag.
	 */
	private final float touchSlop;
	/**
	 * Pixels per second, compared against velocities computed with a 1000 ms unit on ACTION_UP.
	 */
	private final float minFlingVelocity;

	private int activePointerId = INVALID_POINTER_ID;
	/**
	 * Recomputed on every event, because pointer indices shift as fingers go down and up; it can
	 * be -1 when the id is not in the event.
	 */
	private int activePointerIndex = 0;

	private final OnScaleDragListener listener;

	public PhotoGestureDetector(Context context, OnScaleDragListener listener)
	{
		this.scaleDetector = new ScaleGestureDetector(context, this);
		this.listener = listener;

		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		float scaleFactor = detector.getScaleFactor();

		// Drops a non-finite factor without telling the listener and reports the event as not
		// handled.
		if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
			return false;
		}

		listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		listener.onScaleEnd();
	}

	public boolean isScaling()
	{
		return scaleDetector.isInProgress();
	}

	public boolean isDragging()
	{
		return isDragging;
	}

	/**
	 * An invalid active index makes getX(int) throw, so this falls back to the first pointer's x.
	 */
	private float getActiveX(MotionEvent ev)
	{
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	private float getActiveY(MotionEvent ev)
	{
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	/**
	 * The pointer update runs before the action handling so that handleTouchAction reads the new
	 * active index; returning true keeps the rest of the gesture coming.
	 */
	public boolean onTouchEvent(MotionEvent ev)
	{
		scaleDetector.onTouchEvent(ev);

		int action = ev.getActionMasked();

		updatePointers(action, ev);
		handleTouchAction(action, ev);

		return true;
	}

	/**
	 * Update the active pointer.
	 */
	private void updatePointers(int action, MotionEvent ev)
	{
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				break;

			case MotionEvent.ACTION_POINTER_DOWN: // nothing to do.
				break;

			case MotionEvent.ACTION_POINTER_UP:
				int pointerIndex = ev.getActionIndex();
				int pointerId = ev.getPointerId(pointerIndex);

				// Only the tracked pointer lifting needs a switch; re-baselining the last touch to
				// the remaining finger keeps the next delta from jumping.
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = ev.getPointerId(newPointerIndex);
					lastTouchX = ev.getX(newPointerIndex);
					lastTouchY = ev.getY(newPointerIndex);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				activePointerId = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_UP:
				activePointerId = INVALID_POINTER_ID;
				break;
		}

		// After ACTION_UP or ACTION_CANCEL the lookup falls back to pointer id 0.
		activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
	}

	/**
	 * handle the touch event.
	 */
	private void handleTouchAction(int action, MotionEvent ev)
	{
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new tracker is used for each gesture and recycled on ACTION_UP or
				// ACTION_CANCEL.
				velocityTracker = VelocityTracker.obtain();
				if (velocityTracker != null) {
					velocityTracker.addMovement(ev);
				}

				lastTouchX = getActiveX(ev);
				lastTouchY = getActiveY(ev);
				isDragging = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float x = getActiveX(ev);
				float y = getActiveY(ev);
				float dx = x - lastTouchX;
				float dy = y - lastTouchY;

				// Until dragging, the baseline stays at the down point, so small moves add up; for
				// example dx 3 and dy 4 give 5, which is still below a slop of 8.
				if (!isDragging) {
					// Use Pythagoras to see if drag length is larger than
					// touch slop
					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}

				if (isDragging) {
					listener.onDrag(dx, dy);
					lastTouchX = x;
					lastTouchY = y;

					if (velocityTracker != null) {
						velocityTracker.addMovement(ev);
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				// Recycle Velocity Tracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (isDragging) {
					if (velocityTracker != null) {
						lastTouchX = getActiveX(ev);
						lastTouchY = getActiveY(ev);

						velocityTracker.addMovement(ev);
						// A unit of 1000 gives the velocities in pixels per second.
						velocityTracker.computeCurrentVelocity(1000);

						float vX = velocityTracker.getXVelocity();
						float vY = velocityTracker.getYVelocity();

						// For example, vX -1200, vY 300 with a minimum of 50 fling with 1200 and
						// -300, because the signs are negated.
						if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
							listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;

				}
				break;
			}
		}
	}

	/**
	 * Returning true lets the detector go on to deliver onScale calls for this gesture.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}
}
