/*
 * Draws a level-driven progress indicator: a translucent black filled circle centred on the
 * canvas, with a rounded highlight-coloured arc inside it whose sweep grows with the drawable
 * level. The constructor builds both paints and the dip-based radii once. onLevelChange stores an
 * accepted level and invalidates, and draw reads that stored level on the next pass, so the arc
 * changes only through the drawable's level.
 */
package com.pridatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.mv.drama.R;

public class CircleProgressDrawable extends Drawable {
	private Context mContext;
	private Paint fillPaint;
	private Paint strokePaint;
	private RectF arcRect = new RectF();
	private int level;
	private int circleRadius;
	private int arcRadius;


	CircleProgressDrawable(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.BLACK);
		fillPaint.setStyle(Paint.Style.FILL);
		// Alpha 102 of 255 gives the fill about 40% opacity.
		fillPaint.setAlpha(102);

		float strokeWidth = mContext.getResources()
			.getDimension(R.dimen.quick_action_corner);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(mContext.getResources().getColor(R.color.comment_emotion_circle_indicator_highlight));
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		// Radii are converted from dip to pixels once here, so the circle is 8 dip and the arc 4
		// dip whatever the drawable's bounds are.
		circleRadius = UnitUtils.dip2px(mContext, 8.0F);
		arcRadius = UnitUtils.dip2px(mContext, 4.0F);
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// The centre comes from the canvas size, not from getBounds(); integer division drops the
		// half pixel, so a width of 45 gives x = 22.
		float x = canvas.getWidth() / 2;
		float y = canvas.getHeight() / 2;
		canvas.drawCircle(x, y, circleRadius, fillPaint);

		// level runs from 0 to 10000, mapped onto a full circle
		int sweepAngle = (int) ((level / 10000f) * 360);

		// The arc's square bounding box is recomputed on each draw around the centre, reusing the
		// one RectF field so draw allocates nothing.
		arcRect.left = x - arcRadius;
		arcRect.top = y - arcRadius;
		arcRect.right = x + arcRadius;
		arcRect.bottom = y + arcRadius;
		// Start angle 270 is twelve o'clock, because Android angles run clockwise from three
		// o'clock; level 2500 gives a sweep of 90, a quarter arc from the top to the right.
		canvas.drawArc(arcRect, 270, sweepAngle, false, strokePaint);
	}

	@Override protected boolean onLevelChange(int level) {
		// Out-of-range levels are not stored here and trigger no invalidation, so the previously
		// drawn arc stays.
		if(level < 0 || level > 10000){
			return false;
		}
		this.level = level;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the fill is partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
