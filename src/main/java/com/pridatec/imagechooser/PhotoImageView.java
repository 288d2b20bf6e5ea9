/*
 * An ImageView that forces itself square, with each side equal to the width chosen in the first
 * measure pass. It records the first-pass width and height in a Point that getPoint returns, and
 * this is used as the size hint for thumbnail loading.
 */
package com.pridatec.imagechooser;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * @description: Custom ImageView
 */
public class PhotoImageView extends ImageView {
    private Point measuredSize = new Point();

    public PhotoImageView(Context context) {
        super(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is stored before the square re-measure. For example, a first pass of 120×80
        // is re-measured as 120×120 while the point keeps (120,80).
        measuredSize.x = getMeasuredWidth();
        measuredSize.y = getMeasuredHeight();
        int measureSpec = View.MeasureSpec.makeMeasureSpec(measuredSize.x, View.MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

    /**
     * The same Point instance is returned every time and is overwritten on each measure.
     */
    public Point getPoint() {
		return measuredSize;
    }
}
