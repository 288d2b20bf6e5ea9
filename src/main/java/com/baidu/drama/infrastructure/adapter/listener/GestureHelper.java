/*
 * Turns raw touches on one view into single-tap, double-tap and long-press callbacks by feeding
 * every event to a GestureDetector from an OnTouchListener.
 */
package com.baidu.drama.infrastructure.adapter.listener;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureHelper {

	public static void attach(final View view,
							  final SingleTapListener singleTapListener,
							  final DoubleTapListener doubleTapListener,
							  final LongPressListener longPressListener) {
		// Returning true from onDown makes the touch listener consume the down event, so the view
		// keeps receiving the rest of the gesture; onScroll and onDoubleTapEvent likewise claim
		// their events.
		final GestureDetector gestureDetector = new GestureDetector(
				view.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					// Fires only after the double-tap timeout passes without a second tap, so
					// single taps arrive slightly delayed.
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (singleTapListener != null) {
							singleTapListener.onSingleTap(view);
							return true;
						}
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (doubleTapListener != null) {
							doubleTapListener.onDoubleTap(view, e);
							return true;
						}
						return super.onDoubleTap(e);
					}

					@Override
					public void onLongPress(MotionEvent e) {
						super.onLongPress(e);
						if (longPressListener != null) {
							longPressListener.onLongPress(view, e);
						}
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						return true;
					}
				}
		);

		// This replaces any touch listener already set on the view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	public interface LongPressListener {
		void onLongPress(View childView, MotionEvent e);
	}

	public interface SingleTapListener {

		void onSingleTap(View parentView);
	}

	public interface DoubleTapListener {
		void onDoubleTap(View childView, MotionEvent e);
	}

}
