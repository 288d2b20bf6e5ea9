/*
 * Draws a circular progress indicator: a background ring, and a coloured arc or pie for
 * progress/max starting at the top. Style 0 also draws a centred percentage. Colours, text size,
 * stroke width, max, text visibility and style come from XML attributes with defaults. setProgress
 * clamps the value, notifies the listener and schedules a redraw.
 */
package common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View {

  private Paint mPaint;
  private int roundColor;
  private int roundProgressColor;
  private int mTextColor;
  private float roundTextSize;
  private float roundWidth;
  private int max;
  private int mProgress;
  private boolean textIsDisplayable;
  /**
   * 0 draws a stroked arc plus percentage text, 1 a filled pie without text; other values draw
   * only the background ring.
   */
  private int style;
  private RectF progressRect = new RectF();


  private OnProgressChangeListener progressChangeListener;

  public void setOnProgressChangeListener(OnProgressChangeListener progressChangeListener) {
    this.progressChangeListener = progressChangeListener;
  }

  public RoundProgressBar(Context context) {
    this(context, null);
  }

  public RoundProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mPaint = new Paint();

    TypedArray mTypedArray = context.obtainStyledAttributes(attrs, com.baidu.mv.drama.R.styleable.RoundProgressBar);

    roundColor = mTypedArray.getColor(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundColor, getResources().getColor(com.baidu.mv.drama.R.color.color_bg_page_50percent));
    roundProgressColor = mTypedArray.getColor(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundProgressColor, getResources().getColor(com.baidu.mv.drama.R.color.color_brand));
    mTextColor = mTypedArray.getColor(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundTextColor, getResources().getColor(com.baidu.mv.drama.R.color.color_bg_page_50percent));
    roundTextSize = mTypedArray.getDimension(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundTextSize, dip2px(getContext(), 10));
    // getDimension returns pixels, so the fallback is 7 px regardless of density.
    roundWidth = mTypedArray.getDimension(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundWidth, 7);
    max = mTypedArray.getInteger(com.baidu.mv.drama.R.styleable.RoundProgressBar_roundMax, 100);
    textIsDisplayable = mTypedArray.getBoolean(com.baidu.mv.drama.R.styleable.RoundProgressBar_textIsDisplayable, true);
    style = mTypedArray.getInt(com.baidu.mv.drama.R.styleable.RoundProgressBar_style, 0);

    mTypedArray.recycle();
  }

  public void setRoundProgressColor(int mRoundProgressColor) {
    this.roundProgressColor = mRoundProgressColor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Only the width is used and the centre y equals xCenter, so the drawing assumes a square
    // view; width 100 with stroke 7 gives radius (int)(50 - 3.5 - 5) = 41.
    int xCenter = getWidth() / 2;
    int radius = (int) (xCenter - roundWidth / 2 - 5);

    mPaint.setColor(roundColor);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(roundWidth);
    mPaint.setAntiAlias(true);
    canvas.drawCircle(xCenter, xCenter, radius, mPaint);

    mPaint.setStrokeWidth(0);
    mPaint.setColor(mTextColor);
    mPaint.setTextSize(roundTextSize);
    mPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // Example: progress 37 of max 150 gives 24.66, truncated to 24. With max 0 and progress 0, the
    // float division is NaN, which casts to 0.
    int percent = (int) (((float) mProgress / (float) max) * 100f);
    // Width is measured before a zero is shown as 1, so the text is centred using the 0% width.
    float textWidth = mPaint.measureText(percent + "%");

    if (textIsDisplayable && style == 0) {
      percent = (percent == 0) ? 1 : percent;
      // A baseline at the centre plus half the text size places the text roughly in the vertical
      // middle.
      canvas.drawText(percent + "%", xCenter - textWidth / 2, xCenter + roundTextSize / 2, mPaint);
    }

    mPaint.setStrokeWidth(roundWidth);
    mPaint.setColor(roundProgressColor);

    progressRect.set(xCenter - radius, xCenter - radius, xCenter + radius, xCenter + radius);
    switch (style) {
      case 0:
        mPaint.setStyle(Paint.Style.STROKE);
        // Sweep uses integer math: 25 of 100 gives 9000 / 100 = 90 degrees, clockwise from -90,
        // the top.
        canvas.drawArc(progressRect, -90, max == 0 ? 0 : 360 * mProgress / max, false, mPaint);
        break;
      case 1:
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A zero-progress pie is skipped; with useCenter true, the arc is closed to the centre.
        if (mProgress != 0) {
          canvas.drawArc(progressRect, -90, max == 0 ? 0 : 360 * mProgress / max, true, mPaint);
        }
        break;
    }
  }

  public synchronized int getMax() {
    return max;
  }

  /**
   * Zero is accepted and makes both arcs sweep 0; progress already above the new max is not
   * clamped here.
   */
  public synchronized void setMax(int max) {
    if (max < 0) {
      throw new IllegalArgumentException("max not less than 0");
    }
    this.max = max;
  }

  public synchronized int getProgress() {
    return mProgress;
  }

  /**
   * Values above max are clamped, e.g. 120 with max 100 stores 100. The listener fires on each
   * call even if the value is unchanged, and postInvalidate lets this be called off the UI thread.
   */
  public synchronized void setProgress(int progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("progress not less than 0");
    }
    if (progress > max) {
      progress = max;
    }
    if (progress <= max) {
      mProgress = progress;
      if (progressChangeListener != null) {
        progressChangeListener.onProgressChanged(mProgress);
      }
      postInvalidate();
    }

  }

  /**
   * Multiplies by display density and truncates, e.g. 10 dp at density 2.75 gives 27.
   */
  public int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale);
  }

  public interface OnProgressChangeListener {

    public void onProgressChanged(int progress);
  }

}
